/*
 * Names the steps of a ParaSetting session; the send thread sends a command for each step, the
 * receive thread moves between them, and WAIT_CONNECT is the idle state.
 */
package com.example.thinktec.mutipleactivities;

enum ParaSettingStatus
{
    WAIT_CONNECT,
    FAIL_CONNECT,
    COLLECTING,
    READ_OILBOXHEIGHT,//读取油箱高度
    ON_SHORTCUT,
    INTO_INSTALLMODE,
    CALIBRATE,
    CALIBRATE_DELAY,
    SET_OILBOXHEIGHT,
    SAVE_PARA,
    OUT_INSTALLMODE,
    SAVE_SUCCESS,
    SAVE_FAIL,
    READ_REAL_HEIGHT,//读取真实高度
    INTO_ADAPTIVEBAUDERATE,//进入自适应波特率
    INTO_ADAPTIVEBAUDERATE1,//进入自适应波特率
    INTO_ADAPTIVEBAUDERATE2,//进入自适应波特率
    INTO_ADAPTIVEBAUDERATE3,//进入自适应波特率
    INTO_ADAPTIVEBAUDERATE_SET,//进入自适应波特率设置安装模式

    INTO_STOPCOLLECTION,//结束采集
}
