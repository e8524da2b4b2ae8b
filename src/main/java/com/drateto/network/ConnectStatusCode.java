package com.drateto.network;

public enum ConnectStatusCode {
		PROTOCOL_EXCEPTION, //装置端通信协定错误！	
		PARSE_EXCEPTION,   //部析通信协定错误！  
		CONNECT_TIMEOUT,    //连线超时
		/**
		 * Read timed out after connecting; CONNECT_TIMEOUT means connecting itself timed out.
		 */
		SOCKET_TIMEOUT,
		IOEXCEPTION,        //连线失败！
		HTTP_FAIL_CODE ,    //http错误码
}
