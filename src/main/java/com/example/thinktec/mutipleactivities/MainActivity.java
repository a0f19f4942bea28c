/*
 * Runs a screen with two panels, switched by the bottom navigation: one plots live waveforms, the
 * other reads and sets one parameter. onCreate picks a layout by locale and asks for storage write
 * permission. It then ties two XYPlots to one WaveformDataSource through three series and two
 * redraw observers, and builds the Handler that turns message codes into toasts, text and colours.
 * WaveMode and ParaSetting are created last, sharing that Handler and settingHelper, and the
 * button handlers drive their status fields, stopping one mode before starting the other. The data
 * source runs on a new thread from each onResume until onPause calls stopThread.
 */
package com.example.thinktec.mutipleactivities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.example.thinktec.mutipleactivities.Util.FileUtil;
import com.example.thinktec.mutipleactivities.model.InstallMessage;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends AppCompatActivity {

    private Context context;
    private LinearLayout[] mFragments;
    /**
     * Holds the menu item id last shown; it is compared against item ids, not panel indexes.
     */
    private int previousSelectedId = 0;
    private WaveMode waveMode;
    private ParaSetting paraSetting;

    private TextView stateMessage;
    private TextView waveMessage;
    private TextView echo;
    private TextView realTimeValue;
    private EditText oilboxheight;
    private TextView protocolVersion;
    private RadioGroup radioMaterial;
    private RadioButton alRadioButton;
    private RadioButton irRadioButton;
    private Button waveModeBtn;
    private Button paraReadBtn;
    private Button paraSetBtn;
    private Button paraShortcutBtn;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and every handleMessage case runs there, where views may be changed.
     */
    public Handler handler;
    private SettingHelper settingHelper;
    private InstallMessage installMessage;
    /**
     * One source feeds all three series, and both plots redraw whenever it notifies its observers.
     */
    WaveformDataSource data;
    private TextView protocolMessage;
    private Button saveWaveformBtn;
    private TextView paraSetDisp;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale strings such as "zh_CN" or "zh_TW" contain "zh" and get the Chinese layout;
        // "en_US" or any other gets activity_enmain, so both layouts must define every id looked
        // up below.
        String strlanguage = Locale.getDefault().toString();
        if (strlanguage.contains("zh")) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_enmain);
        }

        // The request is asynchronous; onCreate goes on without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //apply for the write external storage permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            //MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE用户定义的附加常量，必须>0
        }

        context = this;
        // 响应底部选项控件
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 切换内容
        mFragments = new LinearLayout[2];
        // Index order must match navigationInx in the listener: 0 is the waveform panel, 1 the
        // parameter panel.
        mFragments[0] = findViewById(R.id.waveform);
        mFragments[1] = findViewById(R.id.paraSetting);

        installMessage = new InstallMessage();
        waveMessage = findViewById(R.id.waveMessage);
        stateMessage = findViewById(R.id.stateMessage);
        protocolMessage = findViewById(R.id.protocolMessage);
        waveModeBtn = findViewById(R.id.waveMode);
        saveWaveformBtn = findViewById(R.id.saveWaveform);
        XYPlot  dynamicPlot1 = findViewById(R.id.plot1);
        XYPlot  dynamicPlot2 = findViewById(R.id.plot2);
        MyPlotUpdater plotUpdater1 = new MyPlotUpdater(dynamicPlot1);
        MyPlotUpdater plotUpdater2 = new MyPlotUpdater(dynamicPlot2);
        // get rid of the decimal point in value labels:
        dynamicPlot1.getGraph().getLineLabelStyle(
                XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));
        dynamicPlot2.getGraph().getLineLabelStyle(
                XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));

        data = new WaveformDataSource();
        // The last constructor argument tells the three series apart; plot1 shows series 1 and
        // plot2 overlays series 2 and 3.
        WaveformDynamicSeries waveform1Series = new WaveformDynamicSeries(data,"original signal",1);
        WaveformDynamicSeries waveform2Series = new WaveformDynamicSeries(data,"parsed signal",2);
        WaveformDynamicSeries waveform3Series = new WaveformDynamicSeries(data,"original signal",3);
        // Series 1 and 2 share this blue format and only series 3 is drawn green, so on plot2 the
        // second series is blue and the third green.
        LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.rgb(0, 0, 200), null,  null, null);
        LineAndPointFormatter series2Format = new LineAndPointFormatter(Color.rgb(0, 200, 0), null,  null, null);

        dynamicPlot1.addSeries(waveform1Series, series1Format);
        dynamicPlot2.addSeries(waveform2Series, series1Format);
        dynamicPlot2.addSeries(waveform3Series, series2Format);
        data.addObserver(plotUpdater1);
        data.addObserver(plotUpdater2);
        // FIXED bounds hold the y axes at 0-300 and 0-250 whatever the data, so the scale does not
        // shift between frames.
        dynamicPlot1.setRangeBoundaries(0,300, BoundaryMode.FIXED);
        dynamicPlot2.setRangeBoundaries(0,250, BoundaryMode.FIXED);

        paraShortcutBtn = findViewById(R.id.ctrlIdShortCutSet);
        paraReadBtn = findViewById(R.id.ctrlIdReadPara);
        paraSetDisp = findViewById(R.id.paraSetStatusBar);
        oilboxheight = findViewById(R.id.oilboxheight);
        settingHelper = new SettingHelper(this);

        // 定义Handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every case but 6 calls msg.obj.toString(), so senders must set a non-null obj;
                // an unlisted code such as 3 shows "HandleMessage ERR[3]".
                switch (msg.what) {
                    case 1:
                        waveMessage.setText(msg.obj.toString());
                        break;
                    case 5:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    // Code 6 ignores obj and, like 13, restores the wave button's start text and
                    // colour without touching waveMode's status.
                    case 6:
                        String strShowMsg = getResources().getString(R.string.tag_Handle_ConnectFail);
                        Toast.makeText(context, strShowMsg, Toast.LENGTH_SHORT).show();//连接adaptiveBaudRate接口断开
                        waveModeBtn.setText(R.string.tag_WaveMode_Start);
                        waveModeBtn.setBackgroundColor(Color.rgb(0, 223, 255));
                        break;
                    // obj is a key for RefreshParameters: "021" refills the oil box height field,
                    // while "ALL" or anything else changes nothing.
                    case 9:
                        RefreshParameters(msg.obj.toString());
                        break;
                    case 7:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        ParaOperatorEnable(true);
                        paraSetDisp.setText("");
                        break;
                    // Unlike 7, code 8 also stops paraSetting; both re-enable the two parameter
                    // buttons that commonParaSetting disabled.
                    case 8:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        paraSetting.stop();
                        ParaOperatorEnable(true);
                        break;
                    case 10:
                        paraSetDisp.setText(msg.obj.toString());
                        break;
                    case 11:
                        stateMessage.setText(msg.obj.toString());
                        stateMessage.setTextColor(Color.RED);
                        break;
                    // Codes 11, 12 and 22 write stateMessage in red, blue and green; 15, 16 and 17
                    // do the same for protocolMessage in red, green and blue.
                    case 12:
                        stateMessage.setText(msg.obj.toString());
                        stateMessage.setTextColor(Color.BLUE);
                        break;
                    case 13:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        waveModeBtn.setText(R.string.tag_WaveMode_Start);
                        waveModeBtn.setBackgroundColor(Color.rgb(0, 223, 255));
                        break;
                    case 14:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 22:
                        stateMessage.setText(msg.obj.toString());
                        stateMessage.setTextColor(Color.GREEN);
                        break;
                    case 51:
                        waveMessage.setText(msg.obj.toString());
                        break;
                    case 15:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.RED);
                        break;
                    case 16:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.GREEN);
                        break;
                    case 17:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.BLUE);
                        break;
                    default:
                        Toast.makeText(context, "HandleMessage ERR[" + msg.what + "]", Toast.LENGTH_SHORT).show();
                         break;
                }
            }
        };
        // Created only after the handler is assigned, since both take it in their constructors.
        waveMode = new WaveMode(context, settingHelper,handler,data);
        paraSetting = new ParaSetting(context, settingHelper,handler,installMessage);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // A new thread runs data on every resume; onPause calls data.stopThread before the
        // activity pauses.
        Thread myThread = new Thread(data);
        myThread.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        data.stopThread();
        super.onPause();
    }

    @Override
    public void onDestroy() {super.onDestroy();}

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            final int maxFragmentNum = 2;
            int[]  navigationInx = { R.id.navigation_wavemode,R.id.navigation_paraSetting};
            int selectedId = item.getItemId();                                    // 底部选项栏当前选中的id
            // previousSelectedId starts at 0, so the first selection always switches content.
            // Reselecting the current item does nothing.
            if (previousSelectedId != selectedId) {                                      // 如果底部选项栏选中不变, 则不进入此代码进行内容切换
                previousSelectedId = selectedId;
                // Shows the panel whose navigationInx entry equals the selected id and hides the
                // other; INVISIBLE keeps the hidden panel's layout space.
                for (int inx = 0; inx < maxFragmentNum; inx++) {
                    if (navigationInx[inx] == selectedId) {
                        mFragments[inx].setVisibility(View.VISIBLE);
                    } else {
                        mFragments[inx].setVisibility(View.INVISIBLE);
                    }
                }
            }
            return true;
        }
    };

    public void onWaveModeClick(View view) {
        // WAIT_CONNECTION stops parameter setting and starts wave mode, READ_485_COMMOND moves
        // straight to INTO_ADAPTIVEBAUDERATE, and IN_COLLECTION stops it; any other status ignores
        // the click.
        if (waveMode.waveModeStatus == WaveModeStatus.WAIT_CONNECTION) {
            paraSettingModeStopOper();
            waveMode.start();
            waveModeBtn.setText(R.string.tag_WaveMode_Stop);
            waveModeBtn.setBackgroundColor(Color.rgb(255, 0, 0));
            saveWaveformBtn.setVisibility(View.GONE);
        } else if (waveMode.waveModeStatus == WaveModeStatus.READ_485_COMMOND) {
            // The status is written directly rather than through start, and the Save button is
            // hidden as in the first branch.
            waveMode.waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE;
            protocolMessage.setText("");
            waveModeBtn.setText(R.string.tag_WaveMode_Stop);
            waveModeBtn.setBackgroundColor(Color.rgb(255, 0, 0));
            saveWaveformBtn.setVisibility(View.GONE);
        } else if (waveMode.waveModeStatus == WaveModeStatus.IN_COLLECTION) {
            WaveModeStopOper();
        }
    }

    public void onSaveWaveform(View view) {
        String strSaveConfirm;
        String strSaveCancel;

        strSaveConfirm = getResources().getString(R.string.tag_Main_SaveConfirm);
        strSaveCancel = getResources().getString(R.string.tag_Main_SaveCancel);
        // Wave mode is stopped through stopWithoutProtocolCheck before the dialog opens, so reading
        // 485 commands does not go on behind it.
        if (waveMode.waveModeStatus == WaveModeStatus.READ_485_COMMOND) {
            protocolMessage.setText("");
            WaveModeStop();
        }
        //对话框通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputServer);
        builder.setNegativeButton(strSaveCancel, null);
        // Cancel has no listener and setCancelable(false) ignores outside touches, so the dialog
        // closes only through its buttons; Confirm passes the typed text, possibly empty, to
        // OnInputCarNumber.
        builder.setPositiveButton(strSaveConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = inputServer.getText().toString();
                OnInputCarNumber(number);
            }
        });
        //点击对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        //显示对话框
        builder.show();
    }

    public void OnInputCarNumber(String number) {
        String rootPath;
        String msg;
        String strSavePath;
        String strSaveFail;

        rootPath = FileUtil.rename(number);
        strSavePath = getResources().getString(R.string.tag_Main_SavePath);
        strSaveFail = getResources().getString(R.string.tag_Main_SaveFail);
        // A null from FileUtil.rename gives the short failure toast; otherwise the returned path
        // is shown after the save-path label.
        if (rootPath != null) {
            msg = strSavePath + ":" + rootPath;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, strSaveFail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as WaveModeStopOper except it calls stopWithoutProtocolCheck instead of stop. Both do
     * nothing in WAIT_CONNECTION.
     */
    private void WaveModeStop() {
        if (waveMode.waveModeStatus != WaveModeStatus.WAIT_CONNECTION) {
            waveMode.stopWithoutProtocolCheck();
            waveModeBtn.setText(R.string.tag_WaveMode_Start);
            waveModeBtn.setBackgroundColor(Color.rgb(0, 223, 255));
            saveWaveformBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only from the wave button in IN_COLLECTION; it shows the Save button again and
     * restores the start text and colour.
     */
    private void WaveModeStopOper() {
        if (waveMode.waveModeStatus != WaveModeStatus.WAIT_CONNECTION) {
            waveMode.stop();
            waveModeBtn.setText(R.string.tag_WaveMode_Start);
            waveModeBtn.setBackgroundColor(Color.rgb(0, 223, 255));
            saveWaveformBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onReadParaClicked(View view) {

        commonParaSetting("read");
    }

    /**
     * Empty, non-numeric or out-of-range input shows a toast and returns before commonParaSetting.
     * For example "0" or "401" shows the range text with "1~400", and "12a" throws
     * NumberFormatException, an IllegalArgumentException, giving the illegal-value toast.
     */
    public void onShortCutSetClicked(View view) {
        int[][] paraIdArr = {{R.id.oilboxheight,2}};
        EditText checkCtrl;
        ParaChecking paraChecking = new ParaChecking();
        String strPara;
        String strMsg;
        String prompt;
        int iPara;
        int maxVal;
        int minVal;

        // paraIdArr pairs a view id with a ParaChecking index, and paraCnt limits the loop to its
        // one entry.
        int paraCnt = 1;
        for (int paraIncl = 0; paraIncl < paraCnt; paraIncl++) {
            checkCtrl = findViewById(paraIdArr[paraIncl][0]);
            paraChecking.setIndex(paraIdArr[paraIncl][1]);
            paraChecking.getParaName();
            maxVal = 400;
            minVal = 1;
            strPara = checkCtrl.getText().toString();
            if (strPara.equals("")) {
                prompt = getResources().getString(R.string.tag_Main_OilBoxHeightNull);
                Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                iPara = Integer.valueOf(strPara);
                if ((iPara < minVal) || (iPara > maxVal)) {
                    strMsg = getResources().getString(R.string.tag_Main_OilBoxValueRange);
                    prompt = String.format("%s: %d~%d",strMsg,minVal,maxVal);
                    Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (IllegalArgumentException e) {
                prompt = getResources().getString(R.string.tag_Main_OilBoxIllegalValue);
                Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                prompt = e.toString();
                Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        commonParaSetting("set");
    }

    private void commonParaSetting(String operContext) {
        ParaSettingStatus operStat;

        // Starts only from WAIT_CONNECT, stopping wave mode first; in any other status the call
        // stops parameter setting instead.
        if (paraSetting.runStatus == ParaSettingStatus.WAIT_CONNECT) {
            operStat = ParaSettingStatus.WAIT_CONNECT;
            WaveModeStop();
            // operStat starts as WAIT_CONNECT, so a context other than "read" or "set" passes that
            // value unchanged to start.
            switch (operContext) {
                case "read":
                    operStat = ParaSettingStatus.INTO_STOPCOLLECTION;
                    break;
                case "set":
                    // The field is parsed again and scaled by 10, so 25 becomes 250; it relies on
                    // onShortCutSetClicked's checks, or Integer.valueOf would throw here.
                    paraSetting.setoilboxheight(Integer.valueOf(oilboxheight.getText().toString()) * 10);
                    operStat = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE_SET;
                    break;
            }
            paraSetting.start(operStat);
            // Both parameter buttons stay disabled until handler code 7 or 8, or
            // paraSettingModeStopOper, enables them again.
            ParaOperatorEnable(false);
        } else {
            paraSettingModeStopOper();
        }
    }

    private void RefreshParameters(String refreshObj) {
        switch (refreshObj) {
            case "021":
                // Reverses the scaling applied before a set, dividing the stored height by 10, so
                // 250 shows as "25".
                oilboxheight.setText("" + installMessage.getOilBoxHeight() / 10);
                break;
            case "ALL":
                break;
        }
    }

    private void ParaOperatorEnable(boolean onOff) {
        paraShortcutBtn.setEnabled(onOff);
        paraReadBtn.setEnabled(onOff);
    }

    private void paraSettingModeStopOper() {
        if (paraSetting.runStatus != ParaSettingStatus.WAIT_CONNECT) {
            paraSetting.stop();
            ParaOperatorEnable(true);
            // The status is reset here after stop, so the next commonParaSetting call can start
            // parameter setting again.
            paraSetting.runStatus = ParaSettingStatus.WAIT_CONNECT;
        }
    }

    private class MyPlotUpdater implements Observer { // Observer为观察者接口
        //数据源调用notifyObservers()时会自动调用update，重绘图表
        Plot plot;       //需要重绘的图表

        MyPlotUpdater(Plot plot) {
            this.plot = plot;
        }       //构造函数
        @Override
        public void update(Observable o, Object arg) {
            plot.redraw();
        }
    }

}
