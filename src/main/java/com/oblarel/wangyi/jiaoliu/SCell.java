package com.oblarel.wangyi.jiaoliu;

public class SCell {
	//位置区编码
    public int LAC = 0;   
    //基站编号
    public int CID = 0;
    //哪一个基站范围的国家编码
    public int MCC = 0;
    //哪一个基站范围的网络编码
    public int MNC = 0;
}
