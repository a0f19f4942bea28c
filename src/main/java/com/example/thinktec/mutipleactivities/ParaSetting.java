/*
 * Talks to a device over a socket in AT commands. It reads address 021 or 155, or writes a new
 * value for 021 inside an install-mode sequence, and can first probe for a baud rate the device
 * answers on. The caller picks the task by the status passed to start and can end it with stop.
 * Progress reaches the UI only through Handler messages posted by displayPrompt and RefreshPara.
 * Results land in installMessage and oilboxheight, which getParameter and setoilboxheight expose,
 * and a new session can start only once isConnected is false again.
 */
package com.example.thinktec.mutipleactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.thinktec.mutipleactivities.Util.USRCommand;
import com.example.thinktec.mutipleactivities.model.InstallMessage;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Runs one read or write session with the device over a socket. ClientThread connects,
 * ClientSendThread sends the command for the current runStatus, and ClientReceiveThread parses
 * replies and moves runStatus on. Both worker threads read and write runStatus, reTry and
 * isConnected, which are volatile; the send thread's countdown of reTry holds the lock that the
 * receive thread holds while it parses a reply.
 */
class ParaSetting //参数配置
{
    private Context myContext;
    private SettingHelper settingHelper;
    private InstallMessage installMessage;
    private Handler handler;
    /**
     * Prompt text used by start and ClientThread; each worker thread shadows it with its own
     * field.
     */
    private String strHandleMsg;
    /**
     * True while a session owns the socket; both worker loops run only while it holds, and start
     * refuses a new session while it is true.
     */
    private volatile boolean isConnected;
    /**
     * Built by ClientThread; stays null until ClientThread constructs it.
     */
    private SocketClient socketClient;
    /**
     * Pass budget of the send loop: each loop pass takes one, an accepted reply restores 5, and
     * reaching 0 ends the task as failed.
     */
    private volatile int reTry;
    /**
     * Value read from address 021 or to be written there; the write step also copies it into
     * settingVal.
     */
    private int oilboxheight;//油箱高度
    private int calibrateDelayCnt;
    /**
     * Last value sent by SET_OILBOXHEIGHT; a +WRITE echo for an address other than 201 counts only
     * if it repeats this number.
     */
    private int settingVal;
    /**
     * Set to 1 by INTO_ADAPTIVEBAUDERATE_SET and cleared again when a probe is answered.
     */
    private int intoInstallModeFlag;
    /**
     * Rate last applied while probing; parseMsg stores it through settingHelper when a probe reply
     * with address 000 arrives.
     */
    private int baudrate;//波特率
    /**
     * Current step of the task: the send thread turns it into a command, the receive thread
     * advances it from replies, and WAIT_CONNECT means no step is pending.
     */
    volatile ParaSettingStatus runStatus;

    /**
     * Starts idle: WAIT_CONNECT, not connected, and a budget of five passes. No socket is opened
     * until start.
     */
    ParaSetting(Context mContext, SettingHelper sHelper, Handler sHandler,InstallMessage installMessage) {
        myContext = mContext;
        settingHelper = sHelper;
        handler = sHandler;
        this.installMessage = installMessage;
        runStatus = ParaSettingStatus.WAIT_CONNECT;
        isConnected = false;
        reTry = 5;//重试次数
        calibrateDelayCnt = 0;
        baudrate = 0;

        intoInstallModeFlag = 0;
    }

    /**
     * Posts dispStr with the given what code. This class uses 10 for step prompts, where an empty
     * string clears them, 7 for connect and communication failures, and 8 for the task's success
     * or failure text.
     */
    private void displayPrompt(int what, String dispStr) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = dispStr;
        handler.sendMessage(msg);
    }

    /**
     * Sends the three-character address of each parsed read reply to the handler with what 9,
     * including addresses this class does not store.
     */
    private void RefreshPara(String paraStr) {
        Message msg = new Message();
        msg.what = 9;
        msg.obj = paraStr;
        handler.sendMessage(msg);
    }

    /**
     * Shows a dialog on myContext. setCancelable(false) means only the button closes it, and the
     * button has no listener. As with any AlertDialog, it must be called on the UI thread.
     */
    public void MaintenanceAlert() {
        String strAlertTitle = myContext.getResources().getString(R.string.tag_Para_AlertTitle);
        String strAlertContent = myContext.getResources().getString(R.string.tag_Para_AlertContent);
        String strAlertConfirm = myContext.getResources().getString(R.string.tag_Para_AlertConfirm);
        new AlertDialog.Builder(myContext)
                .setTitle("                     " + strAlertTitle)
                .setMessage(strAlertContent)
                .setPositiveButton(strAlertConfirm, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Begins a session at the given step. It returns false at once while connected, and false if
     * starting throws. True only means the threads were started, not that the connection
     * succeeded.
     */
    boolean start(ParaSettingStatus RunStatus) {
        if (isConnected) {
            return false;
        }
        try {
            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_StartTask);
            displayPrompt(10, strHandleMsg);
            runStatus = RunStatus;
            // ClientThread connects in the background; start does not join it.
            new Thread(new ClientThread()).start();
            // Blocks the caller for 1.8 s to give the connection time. The send and receive
            // threads check isConnected on entry, so if connecting takes longer they both exit at
            // once and the session does nothing.
            Thread.sleep(1800);

            // Reset for the new session; the send thread raises it to 20 right after its opening
            // rate command.
            reTry = 5;
            new Thread(new ClientSendThread()).start();
            new Thread(new ClientReceiveThread()).start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears isConnected before closing, so the exception each worker then gets from the closed
     * socket is caught without posting a prompt.
     */
    void stop() {
        isConnected = false;
        try {
            socketClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns oilboxheight as a decimal string for ID "021"; any other ID gives an empty string.
     */
    public String getParameter(String paraID) {
        String paraStr = "";
        switch (paraID) {

            case "021":
                paraStr = String.format("%d", oilboxheight); //油箱高度
                break;
        }
        return paraStr;
    }

    /**
     * Sets the value a later SET_OILBOXHEIGHT step sends, so it has to be set before start for a
     * write session.
     */
    public void setoilboxheight(int hei)//设置油箱高度
    {
        this.oilboxheight = hei;
    }

    /**
     * Opens the socket to settingHelper's address and port. Success only sets isConnected. A
     * failure resets the state, posts what 7 and clears the step prompt.
     */
    private class ClientThread implements Runnable {
        @Override
        public void run() {
            try {
                socketClient = new SocketClient(InetAddress.getByName(settingHelper.getIPAddress()), settingHelper.getPort());
                isConnected = socketClient.isConnected();
            } catch (Exception e) {
                runStatus = ParaSettingStatus.WAIT_CONNECT;
                isConnected = false;
                strHandleMsg = myContext.getResources().getString(R.string.tag_Handle_ConnectFail);
                displayPrompt(7, strHandleMsg);
                displayPrompt(10, "");
            }
        }
    }

    /**
     * Turns runStatus into device commands, one step per loop pass, and counts down reTry so that
     * a stalled step ends as failed.
     */
    private class ClientSendThread implements Runnable {
        // This thread's own prompt text, so that the other thread cannot replace it before it is
        // posted.
        private String strHandleMsg;

        @Override
        public void run() {
            // Pause in milliseconds after most writes and prompts; every pass that writes lasts at
            // least this long.
            final int ThreadSleepTime = 300;
            try {
                boolean writeFlag;
                String writeCmdStr = "";

                // Probe rates for the three follow-up steps. The INTO_ADAPTIVEBAUDERATE pass sets
                // them, and they keep their values across passes of this thread.
                int baudrate1 = 0, baudrate2 = 0, baudrate3 = 0;
                if (isConnected) {
                    Thread.sleep(ThreadSleepTime);
                    // Sets the configured baud rate through makeRFC2217 before any AT command is
                    // sent.
                    socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                    // Gives this session 20 passes before it fails, in place of the 5 set by
                    // start.
                    reTry = 20;
                }

                while (isConnected) {
                    writeFlag = false;
                    // Steps with no case here, such as WAIT_CONNECT, write nothing but still use
                    // up one count of reTry.
                    switch (runStatus) {
                        case READ_OILBOXHEIGHT://读取油箱高度
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ReadOilBoxHeight);
                            displayPrompt(10, strHandleMsg);
                            socketClient.write("AT+READ=99,021\r\n");
                            Thread.sleep(ThreadSleepTime);
                            break;
                        case READ_REAL_HEIGHT://读取真实高度
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ReadRealHeight);
                            displayPrompt(10, strHandleMsg);
                            socketClient.write("AT+READ=99,155\r\n");
                            Thread.sleep(ThreadSleepTime);
                            break;
                        case INTO_STOPCOLLECTION: //采集结束
                            // Switches to 230400 to send the stop command 201,7 three times, 100
                            // ms apart. It then returns to the configured rate and starts probing.
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,7\r\n");//采集结束
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");//采集结束
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");//采集结束
                            Thread.sleep(100);
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(100);
                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE;
                            break;
                        // intoInstallModeFlag sends the receive thread to INTO_INSTALLMODE
                        // instead of READ_OILBOXHEIGHT once probing finds a rate.
                        case INTO_ADAPTIVEBAUDERATE_SET:
                            intoInstallModeFlag = 1;
                            // Probing comes after stopping collection, so the set path goes
                            // through INTO_STOPCOLLECTION first.
                            runStatus = ParaSettingStatus.INTO_STOPCOLLECTION;
                            break;
                        case INTO_ADAPTIVEBAUDERATE://进入自适应速率
                            // The first probe uses the configured rate. baudrate keeps it so that
                            // parseMsg can save whichever rate answers.
                            baudrate = settingHelper.getBaudRate();
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            // All four probe states make parseMsg treat a 000 reply as a probe
                            // answer, so moving on before the probe is sent still counts its
                            // reply.
                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE1;
                            socketClient.write("AT+READ=99,000\r\n");
                            Thread.sleep(500);
                            // The order of the other three rates depends on the configured one.
                            // For example, with 9600 configured the probes go 9600, 115200, 57600,
                            // 19200 and then round again.
                            if (settingHelper.getBaudRate() == 115200) {
                                baudrate1 = 9600;
                                baudrate2 = 57600;
                                baudrate3 = 19200;
                            } else if (settingHelper.getBaudRate() == 9600) {
                                baudrate1 = 115200;
                                baudrate2 = 57600;
                                baudrate3 = 19200;
                            } else if (settingHelper.getBaudRate() == 57600) {
                                baudrate1 = 115200;
                                baudrate2 = 9600;
                                baudrate3 = 19200;
                            } else if (settingHelper.getBaudRate() == 19200) {
                                baudrate1 = 115200;
                                baudrate2 = 9600;
                                baudrate3 = 57600;
                            }
                            break;
                        // Each follow-up probe applies its rate, waits 300 ms, sends read 000 and
                        // waits 500 ms, so one pass lasts at least 800 ms.
                        case INTO_ADAPTIVEBAUDERATE1://依次遍历波特率
                            baudrate = baudrate1;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE2;
                            socketClient.write("AT+READ=99,000\r\n");
                            Thread.sleep(500);
                            break;
                        case INTO_ADAPTIVEBAUDERATE2:
                            baudrate = baudrate2;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE3;
                            socketClient.write("AT+READ=99,000\r\n");
                            Thread.sleep(500);
                            break;
                        case INTO_ADAPTIVEBAUDERATE3:
                            baudrate = baudrate3;
                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            // After the third rate the cycle returns to the configured one. With
                            // reTry at 20 and one count per pass, it runs about five rounds of
                            // four rates unless a probe is answered.
                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE;
                            socketClient.write("AT+READ=99,000\r\n");
                            Thread.sleep(500);
                            break;
                        case INTO_INSTALLMODE://写W=99,201,1 进入安装模式
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_IntoInstallMode);
                            displayPrompt(10, strHandleMsg);
                            Thread.sleep(ThreadSleepTime);
                            writeCmdStr = String.format("AT+WRITE=99,201,1\r\n");
                            writeFlag = true;
                            break;
                        case SET_OILBOXHEIGHT://参数指令 设置油箱高度
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_SetOilBoxHeight);
                            displayPrompt(10, strHandleMsg);
                            Thread.sleep(ThreadSleepTime);
                            // The value goes out in decimal, so 1200 gives AT+WRITE=99,021,1200.
                            // settingVal keeps it for the echo check in parseMsg.
                            writeCmdStr = String.format("AT+WRITE=99,021,%d\r\n", oilboxheight);
                            settingVal = oilboxheight;
                            writeFlag = true;
                            break;
                        case SAVE_PARA://写W=99,201,4 保存数据
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_SavePara);
                            displayPrompt(10, strHandleMsg);
                            // Waits a full second before the save command, longer than any other
                            // step.
                            Thread.sleep(1000);
                            writeCmdStr = String.format("AT+WRITE=99,201,4\r\n");
                            writeFlag = true;
                            break;
                        case OUT_INSTALLMODE://退出安装模式
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_OutInstallMode);
                            displayPrompt(10, strHandleMsg);
                            writeCmdStr = String.format("AT+WRITE=99,201,0\r\n");
                            Thread.sleep(ThreadSleepTime);
                            displayPrompt(10, "");
                            writeFlag = true;
                            break;
                    }
                    // Sends the command picked by a write step and waits 300 ms; read and probe
                    // steps have already written inside their case.
                    if (writeFlag) {
                        socketClient.write(writeCmdStr);
                        Thread.sleep(ThreadSleepTime);
                    }

                    // Decrements under the lock parseMsg runs in, so a reset to 5 there cannot be
                    // lost between the read and the write of reTry.
                    synchronized (ParaSetting.this) { reTry--; }
                    // Checks for exactly 0. The state drops to WAIT_CONNECT and the failure text
                    // goes out with what 8, while isConnected is left as it is.
                    if (reTry == 0) {
                        runStatus = ParaSettingStatus.WAIT_CONNECT;
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Para_OperatorFail);
                        displayPrompt(8, strHandleMsg);
                        displayPrompt(10, "");
                    }
                    // This runs in the pass whose reply moved the state to OUT_INSTALLMODE. One
                    // second later it sends 201,3, reports success without waiting for a reply
                    // and ends the session.
                    if (runStatus == ParaSettingStatus.OUT_INSTALLMODE) {
                        Thread.sleep(1000);
                        runStatus = ParaSettingStatus.WAIT_CONNECT;
                        // Clearing isConnected also ends the receive loop at its next check.
                        isConnected = false;
                        socketClient.write("AT+WRITE=99,201,3\r\n");
                        displayPrompt(10, "");
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Para_SetSuccess);
                        displayPrompt(8, strHandleMsg);
                    }
                }
            } catch (Exception e) {
                // Any failure while connected, such as a reset or a timeout, marks the connection
                // as lost. After stop() has closed the socket, nothing is shown.
                if (isConnected) {
                    runStatus = ParaSettingStatus.WAIT_CONNECT;
                    e.printStackTrace();
                    isConnected = false;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Para_CommError);
                    displayPrompt(7, strHandleMsg);
                }
            }
        }
    }

    /**
     * Runs until isConnected falls or a read fails, and writes nothing to the socket.
     */
    private class ClientReceiveThread implements Runnable {
        // This thread's own prompt text, so that the other thread cannot replace it before it is
        // posted.
        private String strHandleMsg;

        @Override
        public void run() {
            try {
                String inputLine;

                // A null line is the end of the stream: the converter closed the connection.
                // parseMsg resets reTry, so it holds the lock of the send thread's countdown.
                while (isConnected) {
                    if ((inputLine = socketClient.readLine()) != null) {
                        synchronized (ParaSetting.this) { parseMsg(inputLine); }
                    } else {
                        throw new EOFException();
                    }
                }
            } catch (Exception e) {
                // A reply too short for its fixed offsets, a failed read or the end of the stream
                // ends the session while connected and is reported, so the sender does not go on
                // alone.
                if (isConnected) {
                    runStatus = ParaSettingStatus.WAIT_CONNECT;
                    isConnected = false;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Para_CommError);
                    displayPrompt(7, strHandleMsg);
                }
            }
        }

        /**
         * Replies are read at fixed offsets. In "+READ:99,021,1200" the address "021" is at
         * readPos+9 to 12 and the value "1200" starts at readPos+13. A shorter line throws, and
         * outside the inner try that ends the session.
         */
        private void parseMsg(String msgLine) {
            // readPos is -1 when the line has no read reply; the write part further down is still
            // checked for every line.
            int readPos = msgLine.indexOf("+READ:");
            String addrStr, paraStr;

            // Outside the four probe states the line is a parameter reply; inside them only
            // address 000 counts, as the answer to a probe.
            if ((runStatus != ParaSettingStatus.INTO_ADAPTIVEBAUDERATE) && (runStatus != ParaSettingStatus.INTO_ADAPTIVEBAUDERATE1) && (runStatus != ParaSettingStatus.INTO_ADAPTIVEBAUDERATE2) && (runStatus != ParaSettingStatus.INTO_ADAPTIVEBAUDERATE3)) {
                if (readPos != -1) {
                    msgLine.substring(readPos + 6, readPos + 8);
                    addrStr = msgLine.substring(readPos + 9, readPos + 12);
                    // The value is everything after the second comma, up to the end of the line.
                    paraStr = msgLine.substring(readPos + 13, msgLine.length());
                    boolean passedFlag = true;

                    try {
                        switch (addrStr) {
                            case "021"://油箱高度
                                // A non-numeric value throws here, before any state change. The
                                // inner catch posts it with what 7, and the session goes on.
                                oilboxheight = Integer.valueOf(paraStr);
                                installMessage.setOilBoxHeight(paraStr);
                                // A successful read ends the task: the state returns to
                                // WAIT_CONNECT and the success text goes out with what 8.
                                runStatus = ParaSettingStatus.WAIT_CONNECT;
                                displayPrompt(10, "");
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ReadSuccess);
                                displayPrompt(8, strHandleMsg);
                                break;
                            case "155":
                                // Address 155 is stored as text in two places and never parsed, so
                                // it cannot fail on format.
                                installMessage.setHeight(paraStr);
                                installMessage.setEcho(paraStr);
                                runStatus = ParaSettingStatus.WAIT_CONNECT;
                                displayPrompt(10, "");
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ReadSuccess);
                                displayPrompt(8, strHandleMsg);
                                break;
                            default:
                                passedFlag = false;
                                break;
                        }
                        // Only the two known addresses restore the pass budget; an unknown address
                        // still reaches RefreshPara.
                        if (passedFlag) {
                            reTry = 5;
                        }
                        RefreshPara(addrStr);
                    } catch (Exception e) {
                        displayPrompt(7, e.toString());
                    }
                }
            } else {
                if (readPos != -1) {
                    addrStr = msgLine.substring(readPos + 9, readPos + 12);
                    // After a probe answer the task reads 021, unless the set path asked for
                    // install mode. The rate that answered is saved through settingHelper.
                    if (addrStr.compareTo("000") == 0) {
                        if (intoInstallModeFlag == 1) {
                            runStatus = ParaSettingStatus.INTO_INSTALLMODE;
                            intoInstallModeFlag = 0;
                        } else {
                            runStatus = ParaSettingStatus.READ_OILBOXHEIGHT;
                        }
                        settingHelper.setBaudRate(baudrate);
                        settingHelper.save();
                        reTry = 5;
                    }
                }
            }


            // Offsets are one more than for reads, because the prefix is one character longer. In
            // "+WRITE:99,021,1200" the address is at writePos+10 to 13 and the value starts at
            // writePos+14.
            int writePos = msgLine.indexOf("+WRITE:");
            if (writePos != -1) {
                String writeAddr, writePara;
                writeAddr = msgLine.substring(writePos + 10, writePos + 13);
                writePara = msgLine.substring(writePos + 14, msgLine.length());
                // An echo of 201 with value 0 acknowledges an install-mode command and moves the
                // sequence on: INTO_INSTALLMODE to SET_OILBOXHEIGHT, SAVE_PARA to OUT_INSTALLMODE,
                // and OUT_INSTALLMODE to the end of the session.
                if ((writeAddr.compareTo("201") == 0) && (writePara.compareTo("0") == 0)) {
                    reTry = 5;
                    // In any other state this echo only restores reTry.
                    switch (runStatus) {
                        case INTO_INSTALLMODE:
                            runStatus = ParaSettingStatus.SET_OILBOXHEIGHT;
                            break;
                        case SAVE_PARA:
                            runStatus = ParaSettingStatus.OUT_INSTALLMODE;
                            break;
                        case OUT_INSTALLMODE:
                            runStatus = ParaSettingStatus.WAIT_CONNECT;
                            // Ends both worker loops at their next check.
                            isConnected = false;
                            break;
                    }
                } else {
                    // Other echoes must repeat settingVal. A non-numeric value throws out of
                    // parseMsg and ends the session.
                    if (settingVal != Integer.valueOf(writePara)) return;
                    boolean passFlag = true;
                    // Only address 021 is a settable parameter here; a matching echo moves on to
                    // SAVE_PARA.
                    switch (writeAddr) {
                        case "021":
                            runStatus = ParaSettingStatus.SAVE_PARA;
                            break;
                        default:
                            passFlag = false;
                            break;
                    }
                    if (passFlag) reTry = 5;
                }
            }
        }
    }
}
