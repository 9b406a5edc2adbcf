/*
 * Builds and reads one binary frame. Each frame has an 11-byte big-endian header: a 2-byte start
 * sign of -1, a 1-byte type, a 4-byte timestamp in Unix seconds and a 4-byte body length. The
 * message text follows as bytes. The three package methods differ only in the type byte (0, 2 or
 * 1) and share the int/short/byte converters. parseMsgHeader reverses those converters over the
 * first 11 bytes of a received frame, so the reader learns how many body bytes follow.
 */
package com.health.videoplay.util;

/**
 * 消息打包，自定义协议
 * 
 */
/*
 * 协议头
 * 
 * -----------------------------------------------------------------------------------
 * | 2bytes | 1bytes | 4bytes | 4bytes | 变长(bodylen bytes) |   数据包内容 包含：
 * ------------------------------------------------------------------------------------
 * 
 * 协议头内容包含：
 * 
 * startSign short 2bytes （固定为-1,表示一个数据包的开始） msgType byte 1bytes 协议类型
 * timestamp int 4bytes 当前时间戳
 * bodylen int 4bytes 变长消息体的长度，=bodylen，
 */


public class MessagePackageUtil {
	
	/**
	 * Example: "hi" gives a 2-byte body and a 13-byte frame. It holds FF FF, then 00, four
	 * timestamp bytes, 00 00 00 02, and the two body bytes.
	 */
	public static byte[] packageMsg(String msg){
		
		
		//开始必须设置为-1
        short startSign = -1;
        byte msgType = 0;//通讯类型==》
        //时间戳
        int timeStamp = (int)(System.currentTimeMillis()/1000);
        
        //消息长度
        byte[] body = msg.getBytes();
        // getBytes uses the platform default charset, so the receiver has to decode the body with
        // that same charset.
        int bodyLen = body.length;
        
        // bodyLen counts the encoded bytes, so with non-ASCII text the whole body is copied
        // and the length field matches it.
        int msgLen = 11 + bodyLen;//11是头的长度
        
        // Each packaging writes its header fields to standard output.
        System.out.println("packageMsg:{startSign = "+startSign+",msgType="+msgType+",timeStamp="+timeStamp+",bodyLen="+bodyLen+"}");
		//用来获取数据包的缓存空间
        byte[] msgBuffer = new byte[msgLen];
		
        //设置包头
        System.arraycopy(shortToBytes2(startSign), 0, msgBuffer, 0, 2); // 2 bytes 表示开头标志.
        System.arraycopy(byteToBytes2(msgType), 0, msgBuffer, 2, 1); // 1byte 消息类型
        System.arraycopy(intToBytes2(timeStamp), 0, msgBuffer, 3, 4); // 4byte时间戳
        System.arraycopy(intToBytes2(bodyLen), 0, msgBuffer, 7, 4); // 4byte 包体长度
        System.arraycopy(body, 0, msgBuffer, 11, bodyLen); //包内容
        
		return msgBuffer;
		
	}
	
	/**
	 * 生成退出通知消息
	 */
	public static byte[] packageLogoutMsg(String info) {
		//开始必须设置为-1
        short startSign = -1;
        // Type 2 marks the logout notice; the layout is identical to packageMsg.
        byte msgType = 2;//通讯类型==》
        //时间戳
        int timeStamp = (int)(System.currentTimeMillis()/1000);
        
        //消息长度
        byte[] body = info.getBytes();
        int bodyLen = body.length;
        
        int msgLen = bodyLen + 11;//11是头的长度
        
        System.out.println("packageMsg:{startSign = "+startSign+",msgType="+msgType+",timeStamp="+timeStamp+",bodyLen="+bodyLen+"}");
		
		  byte[] msgBuffer = new byte[msgLen];
	        //设置包头
	        System.arraycopy(shortToBytes2(startSign), 0, msgBuffer, 0, 2); // 2 bytes 表示开头标志.
	        System.arraycopy(byteToBytes2(msgType), 0, msgBuffer, 2, 1); // 1byte 消息类型
	        System.arraycopy(intToBytes2(timeStamp), 0, msgBuffer, 3, 4); // 4byte时间戳
	        System.arraycopy(intToBytes2(bodyLen), 0, msgBuffer, 7, 4); // 4byte 包体长度
	        System.arraycopy(body, 0, msgBuffer, 11, bodyLen); //包内容
	        
	        return msgBuffer;
	}


	/**
	 * 生成心跳消息
	 */
	public static byte[] packageHeartBeatMsg(String msg){
		
		
		//开始必须设置为-1
        short startSign = -1;
        // Type 1 marks a heartbeat; only the type byte differs from packageMsg.
        byte msgType = 1;//通讯类型==》
        //时间戳
        int timeStamp = (int)(System.currentTimeMillis()/1000);
        
        //消息长度
        byte[] body = msg.getBytes();
        int bodyLen = body.length;
        
        int msgLen = bodyLen + 11;//11是头的长度
        
        System.out.println("packageMsg:{startSign = "+startSign+",msgType="+msgType+",timeStamp="+timeStamp+",bodyLen="+bodyLen+"}");
		//用来获取数据包的缓存空间
        byte[] msgBuffer = new byte[msgLen];
		
        //设置包头
        System.arraycopy(shortToBytes2(startSign), 0, msgBuffer, 0, 2); // 2 bytes 表示开头标志.
        System.arraycopy(byteToBytes2(msgType), 0, msgBuffer, 2, 1); // 1byte 消息类型
        System.arraycopy(intToBytes2(timeStamp), 0, msgBuffer, 3, 4); // 4byte时间戳
        System.arraycopy(intToBytes2(bodyLen), 0, msgBuffer, 7, 4); // 4byte 包体长度
        System.arraycopy(body, 0, msgBuffer, 11, bodyLen); //包内容
        
		return msgBuffer;
		
	}
	
	/**
	 * 解析消息协议头
	 */
	public static MsgPackageHeader parseMsgHeader(byte[] headerBytes){
		
		 	//开始标志，2byte
	        short startSign = bytesToShort2(headerBytes, 0);
	       
	        // headerBytes must hold at least 11 bytes or an index exception is thrown. The start
	        // sign is returned as read and is not compared with -1 here.
	        byte msgType = bytesToByte(headerBytes,2);
	        
	        //时间戳，4byte
	        int timeStamp = bytesToInt2(headerBytes,3);
	        
	        //包体长度
	        int bodyLen = bytesToInt2(headerBytes,7);
	        
	        
	        System.out.println("parseMsgHeader:{startSign = "+startSign+",msgType="+msgType+",timeStamp="+timeStamp+",bodyLen="+bodyLen+"}");
	        
	        
	        MsgPackageHeader msgPackageHeader = new MsgPackageHeader(startSign, msgType, timeStamp, bodyLen);
	        
	        return msgPackageHeader;
	}


	/* 整型转换成字节  */
    public static byte[] intToBytes2(int value) 
    { 
        // The most significant byte comes first: 0x01020304 becomes {01, 02, 03, 04}, and -1
        // becomes four 0xFF bytes.
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8)  & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src; 
    }
    
    /* 位移转换成整型 */
    public static int bytesToInt2(byte[] buffer, int pos) {  
        // Masking with 0xFF stops sign extension. Without it, byte 0x80 would be read as -128 and
        // set every high bit before the shift. The method reads buffer[pos] through buffer[pos+3].
        return ( (buffer[pos]   & 0xFF) << 24) |
               ( (buffer[pos+1] & 0xFF) << 16) | 
               ( (buffer[pos+2] & 0xFF) << 8) | 
               ( (buffer[pos+3] & 0xFF) );
    } 
    
    /* 短整型转换成字节  */
    public static byte[] shortToBytes2(short value) 
    { 
        // -1 gives {0xFF, 0xFF}, which is how the start sign is written.
        byte[] src = new byte[2];
        src[0] = (byte) ((value>>8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src; 
    }
    
    /* 字节转换成短整型   */
    public static short bytesToShort2(byte[] buffer, int pos) {  
        // {0xFF, 0xFF} combines to 0xFFFF, and the cast to short turns it back into -1.
        return (short) ( ((buffer[pos] & 0xFF) << 8) | (buffer[pos+1] & 0xFF) );
    } 
	
	

	/* 一个字节转换成字节数组  */

   public static byte[] byteToBytes2(byte value) 

   { 

       // The single byte is wrapped in an array so the header can be filled with System.arraycopy
       // like the other fields.
       byte[] src = new byte[1];

       src[0] = value;

       return src; 

   }

   
   /* 字节数组转换成一个字节   */

   public static byte bytesToByte( byte[] buffer,int pos) {  

	   return buffer[pos];
       
   } 
    
    /**
     * Holder for parsed header fields. The fields are package-private, so code outside this
     * package can read them only through toString.
     */
    public static class MsgPackageHeader{
        short startSign;//2byte 开始标志
        byte msgType;//1byte 客户端消息类型
        int timeStamp;//4byte时间戳
        int bodyLen;//4byte 包体长度
		public MsgPackageHeader(short startSign, byte msgType, int timeStamp, int bodyLen) {
			super();
			this.startSign = startSign;
			this.msgType = msgType;
			this.timeStamp = timeStamp;
			this.bodyLen = bodyLen;
		}
		@Override
		public String toString() {
			return "startSign = " + startSign + ",msgType=" + msgType + ",timeStamp="+timeStamp+",bodyLen = " + bodyLen;
		}
    }

}
