/*
 * Runs one session with a device reached over a socket. After connecting, it stops any collection
 * still running and tries the configured serial rate and then alternatives until the device
 * answers. It then reads the protocol type, software version and protocol version, puts the device
 * in install mode and then collection, and shows each wave frame as three plots, a status prompt
 * and a text summary. A stop takes the device out of collection and install mode and checks the
 * 485 protocol of the type it read, by sending the matching command and testing each reply, before
 * the socket closes. The steps are WaveModeStatus values in one shared field: the send thread acts
 * on the current step and moves it on by timer or countdown, and the receive thread moves it on
 * when the awaited reply arrives. Frames pass from the receive thread to the refresh thread
 * through GetCharsFormTUB, and every display goes to the GUI as a handler Message.
 */
package com.example.thinktec.mutipleactivities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.thinktec.mutipleactivities.Util.ByteUtil;
import com.example.thinktec.mutipleactivities.Util.FileHelper;
import com.example.thinktec.mutipleactivities.Util.HTTX485Command;
import com.example.thinktec.mutipleactivities.Util.RegCheck;
import com.example.thinktec.mutipleactivities.Util.USRCommand;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Drives one socket connection through the WaveModeStatus steps. One thread sends, one receives
 * and one redraws the plots. The state, the flag and the counters they share are volatile, so
 * each thread sees the others' writes on its next pass, and the send thread's countdowns of reTry
 * and count hold the lock that the receive thread holds while it resets them.
 */
class WaveMode {
    //region 变量

    volatile WaveModeStatus waveModeStatus;//wave模式：waveModeStatus在多个线程间共享
    /**
     * Gates the worker loops: each of the three worker threads tests it at the top of every pass,
     * and the failure paths clear it so the others wind down on their next check.
     */
    private volatile boolean isConnected;//socket是否成功连接
    private Context myContext;
    private SocketClient socketClient;
    /**
     * Prompt text for the connect thread only; the three worker threads shadow it with fields of
     * their own.
     */
    private String strHandleMsg;              //handler消息响应中字符串临时变量
    /**
     * The receive thread feeds it the chars it reads, and the refresh thread polls its bHasData
     * flag and reads its frame buffers.
     */
    private GetCharsFormTUB getCharsFormTUB;
    private SettingHelper settingHelper;
    private Handler handler;
    private WaveformDataSource dataSource;

    /**
     * Tries left for the current step, 5 when full. The send thread counts it down once per pass
     * of a step that waits for a reply, and the receive thread sets it back to 5 when the reply
     * comes. At 0 the send thread either resumes collection or drops the connection.
     */
    private volatile int reTry;                        //重发计数器
    private int num;
    /**
     * Set to 1 when a single read brings more than 200 chars. When the tries run out, 1 sends the
     * send thread back to collection instead of ending the session.
     */
    private volatile int mark;
    /**
     * Collection watchdog: the send thread counts it down once per IN_COLLECTION pass and every
     * char read resets it to 20, so 20 quiet passes of at least 300 ms end the session.
     */
    private volatile int count;
    /**
     * Rate being probed during the rate search; the receive thread stores it in the settings when
     * the device answers.
     */
    private int baudrate;
    /**
     * Text after the command of a probe reply, shown by parseMsg; null until such a reply is
     * parsed.
     */
    private String identify;
    private String softversion;
    private String protocolversions;
    private String protocoltype;
    /**
     * Two chars taken after '+READ:' from the last reply outside the rate search, parsed as the
     * number passed to the 485 command builders.
     */
    private String address;
    /**
     * Grows by 300 for each reply checked in the 485 step; past 50000, or 250000 for type 44, the
     * check fails.
     */
    private volatile int protocolTimeOut;
    /**
     * Grows by 300 for each send pass of the 485 step, with the same limits as protocolTimeOut, so
     * the check also fails when replies never come.
     */
    private volatile int repeat;
    //endregion 变量

    WaveMode(Context context, SettingHelper settingHelper, Handler handler, WaveformDataSource dataSource) {
        this.myContext = context;
        this.settingHelper = settingHelper;
        this.handler = handler;
        this.dataSource = dataSource;

        getCharsFormTUB = new GetCharsFormTUB(handler);

        isConnected = false;  //尚末建立socket连接
        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;  //等待连接
        reTry = 5;                                           //每次协议子状态重复发送的次数
        num = 0;
        mark = 0;
        // Starts at 10; every later refill, by a read or after the watchdog fires, sets 20.
        count = 10;
        baudrate = 0;
        identify = null;
        softversion = null;
        protocolversions = null;
        protocoltype = null;
        address = null;
        protocolTimeOut = 0;
        repeat = 0;
    }

    //region 不同线程之间，通过发送消息给handler进行信息交互
    private void displayPrompt(int whichHandleMsg, String dispStr) {

        // Each call posts one Message, so the text reaches the GUI on the handler's thread; the
        // what code chosen by the caller tells the handler which display to update.
        Message m1 = new Message();//发送消息给handler，使GUI显示
        m1.what = whichHandleMsg;
        m1.obj = dispStr;
        handler.sendMessage(m1);
    }
    //endregion 不同线程之间，通过发送消息给handler进行信息交互

    //region 创建新线程处理接收（同时完成写），另一个线程更新平板GUI
    boolean start() {
        boolean okFlag = false;
        // A connect starts only when no session is up, so a call while connected returns false.
        if (isConnected == false) { //连接socket
            try {
                //创建一个socket连接
                new Thread(new ClientThread()).start();
                //此线程不进行任何工作了
                okFlag = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
            }
        }
        // True means only that the connect thread was started; the socket's outcome arrives later
        // as prompt 17 or prompt 6.
        return okFlag;
    }

    /**
     * Returns at once. The stop sequence runs on its own thread because it has to wait for the
     * send thread to walk through the stop steps.
     */
    void stop() {
        new Thread(new ClientStopThread()).start();
    }

    /**
     * Also returns at once. Unlike stop, it closes the socket as soon as the send thread reaches
     * the 485 step, without waiting for the result of the check.
     */
    void stopWithoutProtocolCheck() {
        new Thread(new ClientStopWithoutCheckThread()).start();
    }
    //endregion 创建新线程处理接收（同时完成写），另一个线程更新平板GUI

    //region 连接线程
    private class ClientThread implements Runnable {

        //region run
        public void run() {
            try {
                // IP address and port are read from the settings at each connect, so changes to
                // them apply on the next start.
                socketClient = new SocketClient(InetAddress.getByName(settingHelper.getIPAddress()),
                        settingHelper.getPort());
                // Set before the workers start, because each of their loops exits at once while it
                // is false.
                isConnected = true;  //连接成功
                displayPrompt(17, "");

                // The first step sends the stop command before the device is probed.
                waveModeStatus = WaveModeStatus.INTO_STOPCOLLECTION;

                //利用连接创建3个独立线程：发送线程、接收线程、刷新曲线和提示信息线程
                new Thread(new ClientSendThread()).start();
                new Thread(new ClientReceiveThread()).start();
                new Thread(new ClientRefreshPlotThread()).start();
            }
            catch (Exception e) {
                e.printStackTrace();
                isConnected = false;  //连接失败
                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ConnectError);
                displayPrompt(6, strHandleMsg);
            }
        }//public void run() {
        //endregion run
    }
    //endregion 连接线程

    //region Wave断开连接
    private class ClientStopThread implements Runnable {

        //region run
        public void run() {

            // Polls every 300 ms. The cap of 100000 ends the wait after about 30000 s.
            int pollCount = 0;
            // OUTO_COLLECTION makes the send thread send the stop burst and go on through
            // OUTO_INSTALLMODE to the 485 check. That check ends in WAIT_CONNECTION on a match, on
            // too many mismatches or on its timeout.
            waveModeStatus = WaveModeStatus.OUTO_COLLECTION;
            // INTO_ADAPTIVEBAUDERATE also ends the wait, but then the socket stays open, since
            // only WAIT_CONNECTION closes it below.
            while (waveModeStatus != WaveModeStatus.WAIT_CONNECTION && waveModeStatus != WaveModeStatus.INTO_ADAPTIVEBAUDERATE) {
                pollCount++;

                try {
                    Thread.sleep(300);
                    if (pollCount > 100000) {
                        break;
                    }
                }
                catch (InterruptedException e) {
                    // An interrupt clears isConnected, so the worker loops stop, but the socket is
                    // closed below only if the state is already WAIT_CONNECTION.
                    isConnected = false;
                    break;
                }
            }
            try {
                if (waveModeStatus == WaveModeStatus.WAIT_CONNECTION) {
                    // isConnected is cleared before the close, so a worker that fails because of
                    // it takes the silent path of its catch.
                    isConnected = false;  //断开连接
                    socketClient.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                isConnected = false;  //断开连接
            }
        }//public void run() {
        //endregion run
    }
    private class ClientStopWithoutCheckThread implements Runnable {

        //region run
        public void run() {

            // Same first step as stop, so the device still gets the stop burst and the mode
            // change.
            waveModeStatus = WaveModeStatus.OUTO_COLLECTION;
            // Waits by polling the state, posting prompt 17 on each turn, until the send thread
            // has reached the 485 step.
            while (waveModeStatus != WaveModeStatus.READ_485_COMMOND) {
                displayPrompt(17, "");
            }
            // WAIT_CONNECTION is set before the close, so the send thread stops sending the 485
            // command and its timeout check no longer applies.
            waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
            try {
                isConnected = false;  //断开连接
                socketClient.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                isConnected = false;  //断开连接
            }
        }//public void run() {
        //endregion run
    }
    //endregion Wave断开连接

    //region Wave发送线程
    private class ClientSendThread implements Runnable {
        // This thread's own prompt text, so that another thread cannot replace it before it is
        // posted.
        private String strHandleMsg;

        /**
         * Each pass sleeps, does the sends of the current step, and then runs three checks in
         * order: the collection watchdog, the tries left and the 485 timeout. Steps that wait for
         * an answer simply resend on each pass; the receive thread moves the state on when the
         * answer arrives.
         */
        public void run() {

            //收发线程休眠时间
            int ThreadSleepTime = 300;

            // The alternative rates are locals, so they keep their values across passes and are
            // refilled each time the configured-rate step runs. A configured rate other than the
            // four listed leaves them as they were, 0 at first.
            int baudrate2 = 0;
            int baudrate3 = 0;
            int baudrate4 = 0;

            try {
                while (isConnected) {
                    // Every pass starts with a 300 ms pause, so a step's send repeats at that pace
                    // plus the step's own waits.
                    Thread.sleep(ThreadSleepTime);
                    switch (waveModeStatus) {
                        //region stop collection
                        case INTO_STOPCOLLECTION:
                            // The stop command goes out at 230400, the rate INTO_COLLECTION leaves
                            // the link at, and only then does the rate go back to the configured
                            // one for the probe.
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            //停止采集
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            // The stop command is repeated three times, 100 ms apart, which gives
                            // it more than one chance to reach the device.
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(100);
                            // The state is set only after the whole burst, so the probe always
                            // follows at the configured rate.
                            waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE;
                            break;
                        //endregion stop collection

                        //region try configured baudrate
                        case INTO_ADAPTIVEBAUDERATE:
                            // The configured rate is tried first in every round, and baudrate
                            // records it so that a reply in this window stores it.
                            baudrate = settingHelper.getBaudRate();
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            // The state moves on before the probe is written. A reply within the
                            // next 800 ms (500 here plus the next pass's 300) is handled by the
                            // receive thread, and its switch to READ_PROTOCOL_TYPE then stands.
                            // Were the state written after the probe, it could overwrite that
                            // switch.
                            waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE1;
                            //探测设备应答
                            socketClient.write("AT+READ=99,151,0\r\n");
                            Thread.sleep(500);

                            //根据当前波特率选择三个备选波特率
                            if (settingHelper.getBaudRate() == 115200) {

                                // Each round uses the configured rate plus three others; for
                                // example, a configured 9600 gives the order 9600, 115200, 57600,
                                // 19200.
                                baudrate2 = 9600;
                                baudrate3 = 57600;
                                baudrate4 = 19200;
                            } else if (settingHelper.getBaudRate() == 9600) {
                                baudrate2 = 115200;
                                baudrate3 = 57600;
                                baudrate4 = 19200;
                            } else if (settingHelper.getBaudRate() == 57600) {
                                baudrate2 = 115200;
                                baudrate3 = 9600;
                                baudrate4 = 19200;
                            } else if (settingHelper.getBaudRate() == 19200) {
                                baudrate2 = 115200;
                                baudrate3 = 9600;
                                baudrate4 = 57600;
                            }
                            // Only this step counts down, so one try is a full round of four
                            // rates. The fifth pass of this step brings reTry to 0: four rounds of
                            // about 4.4 s (four steps of 300 + 300 + 500 ms) plus 1.1 s, about
                            // 18.7 s in all.
                            synchronized (WaveMode.this) { reTry--; }
                            break;
                        //endregion try configured baudrate

                        //region try first alternative baudrate
                        case INTO_ADAPTIVEBAUDERATE1:
                            // Each alternative step mirrors the configured-rate step: it records
                            // the rate, switches to it, moves the state on first and then probes.
                            baudrate = baudrate2;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE2;
                            //探测设备应答
                            socketClient.write("AT+READ=99,151,0\r\n");
                            Thread.sleep(500);
                            break;
                        //endregion try first alternative baudrate

                        //region try second alternative baudrate
                        case INTO_ADAPTIVEBAUDERATE2:
                            baudrate = baudrate3;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE3;
                            //探测设备应答
                            socketClient.write("AT+READ=99,151,0\r\n");
                            Thread.sleep(500);
                            break;
                        //endregion try second alternative baudrate

                        //region try third alternative baudrate
                        case INTO_ADAPTIVEBAUDERATE3:
                            baudrate = baudrate4;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            // The last alternative wraps back to the configured-rate step, which
                            // starts the next round and counts a try.
                            waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE;
                            //探测设备应答
                            socketClient.write("AT+READ=99,151,0\r\n");
                            Thread.sleep(500);
                            break;
                        //endregion try third alternative baudrate

                        //region read software version
                        case READ_SOFT_VERSION:
                            // The rate is set from settingHelper, which the receive thread gave
                            // the answering rate after the search.
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(ThreadSleepTime);
                            //读取软件版本
                            socketClient.write("AT+READ=99,151,1\r\n");

                            // As in the other read steps, five passes without the answer bring
                            // reTry to 0, which ends the session unless mark is 1.
                            synchronized (WaveMode.this) { reTry--; }
                            break;
                        //endregion read software version

                        //region read protocol versions
                        case READ_PROTOCOL_VERSION:

                            Thread.sleep(ThreadSleepTime);
                            //读取协议版本号
                            socketClient.write("AT+READ=99,160\r\n");
                            synchronized (WaveMode.this) { reTry--; }
                            break;
                        //endregion read protocol versions

                        //region read protocol type
                        case READ_PROTOCOL_TYPE:

                            Thread.sleep(ThreadSleepTime);
                            //读取协议子号
                            socketClient.write("AT+READ=99,004\r\n");
                            synchronized (WaveMode.this) { reTry--; }
                            break;
                        //endregion read protocol type

                        //region set install mode
                        case INTO_INSTALLMODE:
                            // Asks for mode 0 with WRITE 201; the receive thread moves on to
                            // INTO_COLLECTION when a '+WRITE:' reply names 201.
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,0\r\n");
                            synchronized (WaveMode.this) { reTry--; }
                            break;
                        //endregion set install mode

                        //region set collection mode
                        case INTO_COLLECTION:

                            // Sent twice, 300 ms apart, and followed by a switch to 230400, the
                            // rate the collection stream is read at. No reply is awaited, so the
                            // state moves on here.
                            socketClient.write("AT+WRITE=99,201,d\r\n");
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,d\r\n");

                            Thread.sleep(50);
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            waveModeStatus = WaveModeStatus.IN_COLLECTION;

                            break;
                        //endregion set collection mode

                        //region wave collecting
                        case IN_COLLECTION:
                            // Only this step counts the watchdog down. Reads refill it, so it
                            // reaches 0 only after passes with no data.
                            synchronized (WaveMode.this) { count--; }
                            break;
                        //endregion wave collecting

                        //region out collection mode
                        case OUTO_COLLECTION:

                            //停止采集
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);

                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolChecking);
                            displayPrompt(17, strHandleMsg);

                            // Entering with reTry at 5, two passes (5, 4, 3) send the stop burst
                            // twice and then move on by timer. The receive thread may move on
                            // sooner when a short read arrives. reTry is refilled for the next
                            // steps.
                            synchronized (WaveMode.this) { reTry--; }
                            if (reTry == 3) {
                                waveModeStatus = WaveModeStatus.OUTO_INSTALLMODE;
                                reTry = 5;
                            }
                            break;
                        //endregion out collection mode

                        //region out install mode
                        case OUTO_INSTALLMODE:

                            // The 485 step never counts reTry down, so refilling it here keeps the
                            // tries-left check below from firing during that step.
                            reTry = 5;
                            // At the configured rate the device gets mode 1 twice and then mode 0
                            // twice, followed by a 1 s wait before the 485 step.
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,1\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,1\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,0\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,0\r\n");
                            Thread.sleep(1000);

                            // The counters of the 485 step start from zero, and mark is cleared so
                            // that a large read from collection no longer counts.
                            mark = 0;
                            repeat = 0;
                            protocolTimeOut = 0;
                            waveModeStatus = WaveModeStatus.READ_485_COMMOND;
                            break;
                        //endregion out install mode

                        //region send 485 protocol commond
                        case READ_485_COMMOND:
                            // Counts send time for the timeout check below at 300 per pass:
                            // passing 50000 takes 167 passes (50100), each at least 600 ms with
                            // the sleeps before and after the send. Type 44 allows 250000, which
                            // takes 834 passes.
                            repeat = repeat + ThreadSleepTime;

                            // protocoltype and address come from the receive thread's +READ
                            // parsing. A type with no case here sends nothing on that pass, but
                            // the pass still counts toward the timeout. Several types share one
                            // builder: 36, 29, 49, 47, 30, 11 and 21 all use CQSYProtocol, and 12,
                            // 51, 14, 59, 4 and 5 use XHProtocol.
                            switch (Integer.valueOf(protocoltype)) {
                                case 39:
                                    socketClient.write(HTTX485Command.SHKHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 60:
                                    socketClient.write(HTTX485Command.MODBUSProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 56:
                                    socketClient.write(HTTX485Command.CNProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 45:
                                    socketClient.write(HTTX485Command.DAYHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 54:
                                    socketClient.write(HTTX485Command.KWCSProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 64:
                                    socketClient.write(HTTX485Command.YTZGProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 36:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 29:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 49:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 47:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 30:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 11:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 21:
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 12:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 51:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 55:
                                    socketClient.write(HTTX485Command.checkProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 14:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 3:
                                    socketClient.write(HTTX485Command.XRProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 59:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 52:
                                    socketClient.write(HTTX485Command.NCProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 16:
                                    socketClient.write(HTTX485Command.YRDProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 42:
                                    socketClient.write(HTTX485Command.SZYXProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 20:
                                    socketClient.write(HTTX485Command.HZLYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 4:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 5:
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 63:
                                    socketClient.write(HTTX485Command.GZWBProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 61:
                                    socketClient.write(HTTX485Command.F3Protocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                            }
                            break;
                        //endregion send 485 protocol commond
                    }
                    // Checked on every pass, but count reaches 0 only through the IN_COLLECTION
                    // countdown. stop() starts a thread that sets OUTO_COLLECTION after this
                    // WAIT_CONNECTION, so the device gets the stop sequence and the 485 check
                    // before the socket closes.
                    if (count == 0) {
                        // Refilled at once so the watchdog does not fire again on the next pass.
                        count = 20;
                        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                        stop();
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommProtocolError);
                        displayPrompt(13, strHandleMsg);
                    }
                    // The tries for the current step have run out. With mark at 1, some read
                    // brought more than 200 chars, so the link returns to 230400 and collection
                    // resumes. Otherwise the line prompt is shown and the socket is closed here,
                    // without the stop sequence.
                    if (reTry == 0) {

                        if (mark == 1) {
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            waveModeStatus = WaveModeStatus.IN_COLLECTION;
                            mark = 0;
                        } else {

                            waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CheckLinePlease);
                            displayPrompt(13, strHandleMsg);
                            isConnected = false;  //连接失败
                            socketClient.close();
                        }
                        // Refilled on both paths; after the close the loop ends anyway, because
                        // isConnected is false.
                        reTry = 5;

                    }

                    // Time limit of the 485 step, which pairs with the per-reply limit in
                    // checkProtocolReply. Either one ending in WAIT_CONNECTION lets a waiting stop
                    // close the socket.
                    if (waveModeStatus == WaveModeStatus.READ_485_COMMOND) {

                        if (Integer.valueOf(protocoltype) == 44) {
                            if (repeat > 250000) {
                                repeat = 0;
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                                displayPrompt(15, strHandleMsg);
                                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                            }
                        } else {
                            if (repeat > 50000) {
                                repeat = 0;
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                                displayPrompt(15, strHandleMsg);
                                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                            }
                        }
                    }

                }//while (isConnected) {


            }
            catch (Exception e) {
                // A failure that ends this thread while connected, such as a protocol type not read
                // yet at the 485 check, ends the session and is reported, so a stop waiting for
                // WAIT_CONNECTION closes the socket. After a stop has closed it, nothing is shown.
                if (isConnected) {
                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                    e.printStackTrace();
                    isConnected = false;  //连接失败
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommError);
                    displayPrompt(6, strHandleMsg);
                }
            }
        }//public void run() {
    }
    //endregion wave发送线程

    //region Wave接收线程
    private class ClientReceiveThread implements Runnable {
        // This thread's own prompt text, so that another thread cannot replace it before it is
        // posted.
        private String strHandleMsg;

        //region run
        public void run() {
            // Chars for the text mode. The 485 mode reads bytes into a separate 1024-byte array
            // instead.
            int BUFFER_SIZE = 2048;
            char[] buffer = new char[BUFFER_SIZE];
            try {

                //region while socket Connected
                connected:
                while (isConnected) {
                    // A fresh array on each outer pass; only its first byteread bytes are used.
                    byte[] buf = new byte[1024];

                    // The 485 check reads raw bytes, because checkProtocolReply matches each reply
                    // both as text and as hex digits; all other steps read chars.
                    if (waveModeStatus == WaveModeStatus.READ_485_COMMOND) {

                        while (true) {
                            int byteread = socketClient.readData(buf);

                            // End of stream means the converter closed the connection. On a state
                            // change, control returns to the outer loop, so the char-based read
                            // below takes over again.
                            if (byteread == -1) throw new EOFException();
                            // A reply read just as the state changed is dropped.
                            if (waveModeStatus != WaveModeStatus.READ_485_COMMOND) continue connected;
                            // Copies exactly the bytes read, so the String and the hex below cover
                            // only this read.
                            byte[] read = new byte[byteread];
                            for (int k = 0; k < byteread; k++) {
                                read[k] = buf[k];
                            }

                            // new String uses the platform default charset, and replace removes
                            // every CRLF pair in the text, not only a trailing one.
                            String str = new String(read);
                            str = str.replace("\r\n", "");
                            //转换为十六进制字符
                            byte[] hexChars = new byte[byteread * 2];
                            // Writes two upper-case ASCII hex digits per byte: 0x3A (58) gives 58
                            // / 16 = 3 as '3' and 58 % 16 = 10 as 'A'.
                            int idx1 = 0;

                            while (idx1 < byteread * 2) {
                                // & 0xFF maps the byte to 0..255, so a negative Java byte such as
                                // 0xF0 (-16) gives 'F' and '0'.
                                int byte1 = read[idx1 / 2] & 0xFF;
                                if (byte1 / 16 <= 9) {
                                    hexChars[idx1++] = (byte) ((byte1 / 16) + '0');
                                } else {
                                    hexChars[idx1++] = (byte) ((byte1 / 16 - 10) + 'A');
                                }
                                // After the increment, (idx1 - 1) / 2 still points at the same
                                // byte: for idx1 0, the first digit uses read[0] and leaves idx1
                                // at 1, and (1 - 1) / 2 is 0 again.
                                byte1 = read[(idx1 - 1) / 2] & 0xFF;
                                if ((byte1 % 16) <= 9) {
                                    hexChars[idx1++] = (byte) ((byte1 % 16) + '0');
                                } else {
                                    hexChars[idx1++] = (byte) ((byte1 % 16 - 10) + 'A');
                                }
                            }

                            if (str != null) checkProtocolReply(str, hexChars);
                        }
                    }

                    while (true) {

                        // str below holds only the n chars of this read, not those left past n
                        // from earlier reads.
                        int n = socketClient.read(buffer);//返回-1表示已到结尾
                        // -1 is end of stream; it goes to the catch, which ends the session.
                        if (n == -1) throw new EOFException();

                        // A read of more than 200 chars is taken as wave data. mark then stays 1
                        // until OUTO_INSTALLMODE, the tries-left path or a failure clears it.
                        if (n > 200) {
                            mark = 1;
                        }
                        // Any read, wave data or reply, refills the collection watchdog; the lock
                        // pairs with the send thread's countdown.
                        synchronized (WaveMode.this) { count = 20; }
                        // Once the 485 step has begun, the chars just read are dropped, and the
                        // break returns to the outer loop, which switches to byte reads.
                        if (waveModeStatus == WaveModeStatus.READ_485_COMMOND) break;

                        String str = String.valueOf(buffer, 0, n);
                        //处理接收到的信息
                        getCharsFormTUB.attachChars(buffer, n);
                        // waveMsg resets reTry, so it holds the lock of the send thread's countdown.
                        synchronized (WaveMode.this) { waveMsg(str, n); }
                    }
                }//while (isConnected) {
                //endregion while socket Connected
            }
            catch (Exception e) {
                // Any failure while connected, the converter closing the connection included, ends
                // the session and is reported. After a stop has closed the socket, nothing is shown.
                if (isConnected) {//连接被中断

                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;//关闭当前模式，以免一直发信息
                    e.printStackTrace();
                    isConnected = false;  //连接失败
                    mark = 0;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommError);
                    displayPrompt(6, strHandleMsg);
                }
            }
        }//public void run() {

        //region parseMsg
        private void checkProtocolReply(String str, byte[] read) {
            // protocoltype is parsed again for each reply. A match shows prompt 16 and ends the
            // check with WAIT_CONNECTION.
            if (RegCheck.isProtocol(Integer.valueOf(protocoltype), str, read)) {

                repeat = 0;
                protocolTimeOut = 0;
                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckOK);
                displayPrompt(16, strHandleMsg);
                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
            } else {
                // A mismatch fails the check only after enough replies. Each call adds 300 after
                // testing, so the 168th mismatching call sees 167 × 300 = 50100 > 50000; for type
                // 44 it is the 835th call.
                if (Integer.valueOf(protocoltype) == 44) {
                    if (protocolTimeOut > 250000) {
                        protocolTimeOut = 0;
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                        displayPrompt(15, strHandleMsg);
                        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                    }

                } else {
                    if (protocolTimeOut > 50000) {
                        protocolTimeOut = 0;
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);

                        displayPrompt(15, strHandleMsg);
                        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;

                    }
                }
            }
            // Added on every call, match or not, so a match leaves it at 300 until
            // OUTO_INSTALLMODE clears it again.
            protocolTimeOut = protocolTimeOut + 300;
        }
        //endregion parseMsg

        //region wave message
        void waveMsg(String str, int n) {


            // The blocks test the state in sequence, so a state set by an earlier block is seen by
            // the later ones in the same call.
            if (waveModeStatus == WaveModeStatus.INTO_INSTALLMODE) {
                // '+WRITE:' is 7 chars, so after a two-char address and a comma the command sits
                // at +10..+13: in '+WRITE:99,201,...' that reads '201'. A reply cut short before
                // those chars throws out to the receive thread's catch and ends the session.
                int strIndex = str.indexOf("+WRITE:");
                if (strIndex != -1 && str.substring(strIndex + 10, strIndex + 13).compareTo("201") == 0) {
                    reTry = 5;
                    waveModeStatus = WaveModeStatus.INTO_COLLECTION;  //进入采集状态
                }
            }

            //波特率自适应阶段：读取设备标识
            if (waveModeStatus == WaveModeStatus.INTO_ADAPTIVEBAUDERATE ||
                    waveModeStatus == WaveModeStatus.INTO_ADAPTIVEBAUDERATE1 ||
                    waveModeStatus == WaveModeStatus.INTO_ADAPTIVEBAUDERATE2 ||
                    waveModeStatus == WaveModeStatus.INTO_ADAPTIVEBAUDERATE3) {

                // Same layout: '+READ:' is 6 chars, the address is at +6, the command at +9 and
                // the value from +13, so '+READ:99,151,...' gives command '151'.
                int strIndex = str.indexOf("+READ:");

                if (strIndex != -1) {

                    String command = str.substring(strIndex + 9, strIndex + 12);
                    // identify keeps everything from +13 to the end of the read, line ending
                    // included, and is set for any +READ reply in this phase, not only 151.
                    identify = str.substring(strIndex + 13, str.length());

                    if (command.compareTo("151") == 0) {
                        // baudrate still holds the probed rate, since the send thread waits 800 ms
                        // before trying the next one; that rate becomes the configured one and is
                        // saved.
                        settingHelper.setBaudRate(baudrate);
                        settingHelper.save();
                        reTry = 5;
                        // The protocol type is read next; replies after that go through the branch
                        // below.
                        waveModeStatus = WaveModeStatus.READ_PROTOCOL_TYPE;
                    }
                }
            } else {
                int strIndex = str.indexOf("+READ:");
                if (strIndex != -1) {

                    // These cuts sit outside the try below, so a reply too short for them ends the
                    // session through run's catch. address is overwritten by every +READ reply in
                    // these states, whatever its command.
                    address=str.substring(strIndex+6,strIndex+8);
                    String command = str.substring(strIndex + 9, strIndex + 12);
                    String control = str.substring(strIndex + 13, str.length());

                    boolean okFlag = true;
                    // Failures in the cuts inside are swallowed by the empty catch, so a reply too
                    // short for them is ignored and the send thread repeats its request.
                    try {
                        switch (command) {

                            case "151":
                                //读取软件版本
                                int buildNumIndex = control.indexOf("BUILD:");
                                // A 151 reply without 'BUILD:' leaves the state as it is, so the
                                // send thread asks again and counts down.
                                if (buildNumIndex != -1) {

                                    // Takes the four chars after 'BUILD:'.
                                    softversion = control.substring(buildNumIndex + 6, buildNumIndex + 10);
                                    reTry = 5;
                                    waveModeStatus = WaveModeStatus.READ_PROTOCOL_VERSION;
                                }
                                break;
                            // The version takes up to five chars; if a CRLF falls inside them,
                            // only one char is kept, so '+READ:99,160,2\r\n' gives '2'. Math.min
                            // guards only the end of that cut.
                            case "160":
                                //读取协议版本
                                protocolversions = str.substring(strIndex + 13, Math.min(strIndex + 18, str.length()));
                                if (protocolversions.contains("\r\n"))
                                    protocolversions = str.substring(strIndex + 13, strIndex + 14);
                                reTry = 5;
                                waveModeStatus = WaveModeStatus.INTO_INSTALLMODE;
                                break;
                            // The type takes two chars, or one when the second is '\r':
                            // '+READ:99,004,39\r\n' gives '39' and '+READ:99,004,5\r\n' gives '5'.
                            // It must parse as an integer later, or the 485 step's Integer.valueOf
                            // throws.
                            case "004":
                                //读取协议子号
                                protocoltype = str.substring(strIndex + 13, strIndex + 15);
                                if (protocoltype.contains("\r"))
                                    protocoltype = str.substring(strIndex + 13, strIndex + 14);

                                reTry = 5;
                                waveModeStatus = WaveModeStatus.READ_SOFT_VERSION;
                                break;
                            // Other commands leave the state as it is and do not refill reTry.
                            default:
                                okFlag = false;
                                break;
                        }
                        if (okFlag) {
                            reTry = 5;
                        }
                    }
                    catch (Exception e) {
                    }
                }//if (strIndex != -1) {
            }

            // While stopping, a read of under 100 chars is taken as the end of streaming, so
            // install mode is left without waiting for the send thread's second pass.
            if (waveModeStatus == WaveModeStatus.OUTO_COLLECTION) {
                if (n < 100) {
                    waveModeStatus = WaveModeStatus.OUTO_INSTALLMODE;  //退出安装模式
                }
            }
        }
        //endregion wave message
    }
    //endregion wave接收线程

    //region refresh plot
    private class ClientRefreshPlotThread implements Runnable {
        // This thread's own prompt text, so that another thread cannot replace it before it is
        // posted.
        private String strHandleMsg;

        //region run
        public void run() {
            //收发线程休眠时间
            int ThreadSleepTime = 300;
            num = 0;

            FileHelper fileHelper = new FileHelper();

            // 为加快速度，提前创建对象，在循环中不要new对象
            ParseData parseData = new ParseData(4096);

            try {

                //region while socket Connected
                while (isConnected) {
                    // Polls bHasData every 300 ms. It is cleared only after the frame has been
                    // plotted, saved and described, so a frame is handled once.
                    Thread.sleep(ThreadSleepTime);
                    if (getCharsFormTUB.bHasData) {
                        // 解析原始数据
                        byte[] data = ByteUtil.parseAsciiToHex(getCharsFormTUB.msgChars);
                        // The value at offset 24 picks which buffers fill plot slots 1, 2 and 3:
                        // 1, 5, 11 and 15 use one set, 2 and 6 another, and 12 and 16 a third. Any
                        // other value leaves the plots as they were.
                        int echosign = ByteUtil.getIntegerFormIByteArray(data, 24, 2);

                        // 按回波标志显示曲线
                        if (echosign == 1 || echosign == 5) {
                            // One ParseData is reused for all three slots, so it is cleared before
                            // each attach, and setData is handed its data and dataLen directly.
                            parseData.clear();
                            parseData.attachData(getCharsFormTUB.outChars, getCharsFormTUB.outChars.length);
                            //显示"A"示波帧
                            dataSource.setData(parseData.data, parseData.dataLen, 1);
                            //显示"B"示波帧
                            parseData.clear();
                            parseData.attachData11B(getCharsFormTUB.outChars3, getCharsFormTUB.outChars3.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 2);
                            //显示空波图
                            parseData.clear();
                            parseData.attachData01C();
                            dataSource.setData(parseData.data, parseData.dataLen, 3);
                        } else if (echosign == 2 || echosign == 6) {
                            //显示截取的固定长度示波图
                            parseData.clear();
                            parseData.attachData02A();
                            dataSource.setData(parseData.data, parseData.dataLen, 1);
                            //显示"B"示波帧
                            parseData.clear();
                            parseData.attachData02B(getCharsFormTUB.outChars, getCharsFormTUB.outChars.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 2);
                            //显示越限值图
                            parseData.clear();
                            parseData.attachData02C(getCharsFormTUB.outChars2, getCharsFormTUB.outChars2.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 3);
                        } else if (echosign == 11 || echosign == 15) {
                            //显示"A"示波帧
                            parseData.clear();
                            parseData.attachData(getCharsFormTUB.outChars, getCharsFormTUB.outChars.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 1);
                            //显示"B"示波帧
                            parseData.clear();
                            parseData.attachData11B(getCharsFormTUB.outChars3, getCharsFormTUB.outChars3.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 2);
                            //显示空波图
                            parseData.clear();
                            parseData.attachData01C();
                            dataSource.setData(parseData.data, parseData.dataLen, 3);
                        } else if (echosign == 12 || echosign == 16) {
                            //显示"A"示波帧
                            parseData.clear();
                            parseData.attachData(getCharsFormTUB.outChars, getCharsFormTUB.outChars.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 1);
                            //显示"B"示波帧
                            parseData.clear();
                            parseData.attachData02B(getCharsFormTUB.outChars3, getCharsFormTUB.outChars3.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 2);
                            parseData.clear();
                            parseData.attachData02C(getCharsFormTUB.outChars2, getCharsFormTUB.outChars2.length);
                            dataSource.setData(parseData.data, parseData.dataLen, 3);
                        }

                        parseData.clear();

                        // 保存本次帧信息到文件
                        fileHelper.save(getCharsFormTUB.sourceData);

                        // The checks run in order, so only the first match is shown: offset 46
                        // equal to 1, then offset 4 equal to 1, then offset 20 equal to 2 or 5;
                        // anything else shows the invalid-echo prompt.
                        if (ByteUtil.getIntegerFormUByteArray(data, 46, 2) == 1) {
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrFallOff);
                            displayPrompt(11, strHandleMsg);
                        } else if (ByteUtil.getIntegerFormUByteArray(data, 4, 2) == 1) {
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrDeviceLean);
                            displayPrompt(11, strHandleMsg);
                        } else if (ByteUtil.getIntegerFormUByteArray(data, 20, 2) == 2 || ByteUtil.getIntegerFormUByteArray(data, 20, 2) == 5) {
                            if (getCharsFormTUB.nFrames % 2 == 1) {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallOK);
                                displayPrompt(12, strHandleMsg);
                            } else {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallOK);
                                displayPrompt(12, strHandleMsg);
                            }
                        } else {
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrInvalidEcho);
                            displayPrompt(11, strHandleMsg);
                        }

                        // The frame text goes out as prompt 1 after the status prompt.
                        displayPrompt(1, parseMsg(getCharsFormTUB.msgChars));

                        getCharsFormTUB.bHasData = false;
                    }//if (getCharsFormTUB.bHasData)
                }
                //endregion while socket Connected
            }
            catch (Exception e) {
                // Only these message texts reset the state and report; other exceptions end the
                // refresh loop silently.
                if (e.getMessage().indexOf("recvfrom failed") != -1 || e.getMessage().indexOf("connection abort") != -1) {//连接被中断
                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;    //关闭当前模式，以免一直发信息
                    e.printStackTrace();
                    isConnected = false;  //连接失败
                    mark = 0;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommError);
                    displayPrompt(6, strHandleMsg);
                }
            }
        }//public void run() {
        //endregion run

        //region parseMsg
        private String parseMsg(char[] msgChars) {
            // Builds the text for display 1 from fixed offsets of the decoded frame, dividing by
            // 10.0 where a decimal is shown: a raw 1234 at offset 0 gives '123.4mm'.
            String str = "";

            //region 解析每个信息
            byte[] data = ByteUtil.parseAsciiToHex(msgChars);

            //预取值
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PreliminaryData);
            // Reuses the thread's own strHandleMsg as scratch; run has already posted its status
            // prompt before this is called.
            str += strHandleMsg + "：";

            str += Double.toString(ByteUtil.getIntegerFormUByteArray(data, 0, 2) / 10.0) + "mm\n";

            //测量值
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_MeasureData);
            str += strHandleMsg + "：";

            str += Double.toString(ByteUtil.getIntegerFormUByteArray(data, 16, 2) / 10.0) + "mm\n";

            //回波有效标志
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Availability);
            str += strHandleMsg + "：";
            str += Integer.toString(ByteUtil.getIntegerFormUByteArray(data, 20, 2)) + "    ";

            //回波次数
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_EchoNum);
            str += strHandleMsg + "：";
            str += Integer.toString(ByteUtil.getIntegerFormUByteArray(data, 30, 2)) + "    ";

            //环境温度
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Temperture);
            str += strHandleMsg + "：";
            // Temperature and the X, Y and Z values are read with getIntegerFormIByteArray; the
            // other numbers use getIntegerFormUByteArray.
            str += Double.toString(ByteUtil.getIntegerFormIByteArray(data, 14, 2) / 10.0) + "℃" + "\n";

            //软件版本
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_SWVersion);
            str += strHandleMsg + "：";
            // Values from the protocol reads print as 'null' before they are read, through string
            // concatenation.
            str += softversion + "   ";
            //协议版本
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PTVersion);
            str += strHandleMsg + "：";
            str += protocolversions + "\n";
            //协议子号
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PTNumber);
            str += strHandleMsg + "：";
            str += protocoltype + "   ";
            //三层角度    有符号
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Angle);
            str += strHandleMsg + "：" + "X:" + Integer.toString(ByteUtil.getIntegerFormIByteArray(data, 8, 2)) + "   ";
            str += "Y:" + Integer.toString(ByteUtil.getIntegerFormIByteArray(data, 10, 2)) + "   ";
            str += "Z:" + Integer.toString(ByteUtil.getIntegerFormIByteArray(data, 12, 2)) + "\n";
            //设备唯一标识码
            if (identify == null) {
                // identify is null until a probe reply has been parsed, so a prompt text is shown
                // in its place.
                strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_MsgGetIdentify);
                str += strHandleMsg;
            } else {
                strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_DevIdentify);
                str += strHandleMsg + "：";
                str += identify;
            }
            //endregion 解析每个信息

            return str;
        }
        //endregion parseMsg
    }
    //endregion refresh plot
}
