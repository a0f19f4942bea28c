package com.example.thinktec.mutipleactivities;

/**
 * The steps WaveMode's threads go through, in the order a session normally takes them.
 */
enum WaveModeStatus {
    WAIT_CONNECTION,//等待连接
    INTO_STOPCOLLECTION,//结束采集
    INTO_ADAPTIVEBAUDERATE,//自适应波特率：已存波特率
    INTO_ADAPTIVEBAUDERATE1,//自适应波特率：备选1
    INTO_ADAPTIVEBAUDERATE2,//自适应波特率：备选2
    INTO_ADAPTIVEBAUDERATE3,//自适应波特率：备选3
    READ_PROTOCOL_TYPE,//读取协议子号
    READ_SOFT_VERSION,//读取软件版本
    READ_PROTOCOL_VERSION,//读取协议版本
    INTO_INSTALLMODE,//进入安装模式
    INTO_COLLECTION,//进入采集
    IN_COLLECTION,//采集中
    OUTO_COLLECTION,//退出采集
    OUTO_INSTALLMODE,//退出安装模式
    READ_485_COMMOND,//485协议检测
}
