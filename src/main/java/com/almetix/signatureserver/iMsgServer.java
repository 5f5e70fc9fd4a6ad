/*
 * Packs a text message, an error text and a binary attachment into one byte stream, and unpacks
 * such a stream back into those three parts. The stream starts with a 64-byte header of four
 * 16-character fields (version, text length, error length, attachment length), and the three
 * bodies follow it in that order. The text body holds lines of the form name=encoded-value, each
 * ended by CRLF, whose values pass through the class's own Base64 coder. A sender sets the fields
 * and calls MsgVariant() to build the bytes; a receiver calls MsgVariant(byte[]) and then reads
 * the fields through the getters.
 */
package com.almetix.signatureserver;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class iMsgServer{
	
	private static final String TAG = "iMsgServer";
	
	/**
	 * Used for every string-to-byte conversion in the header, the bodies and the Base64 coder, so
	 * both ends must agree on it.
	 */
	private String charset =  "GBK";
	
	private String VERSION = "DBSTEP V3.0";
	
	 //Base64编/解码表
     private  String TableBase64 = "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

     private String FMsgText = new String(); //接收端接收的文本信息，发送端发送的文本信息

     private String FVersion = new String();//当前传入及传出的版本信息

     /**
      * Written into the header as the attachment length, so it has to match FMsgFile's length when
      * a stream is built.
      */
     private int FFileSize  = 0;//当前二进制文件长度
     
     private byte[] FMsgFile ;//当前二进制内容
     
     private byte[] FStream ;//打包后的内容流
     
     private String FError ;
     
     /**
      * Set only when a parsed stream carries an error section; getError reads it.
      */
     private byte[] errorByte;
     
    /**
     * 无参数构造函数
     */
     public iMsgServer(){         
          FMsgText = "";//初始化文本消息用于累加追加
          FError = "";//清空错误信息
          FVersion = VERSION;
     }
     
    /**
     * 设置编码
     */
     public void setCharset(String charset){
    	 this.charset = charset;
     }
     
     public String getCharset(){
    	 return charset;
     }
     
      /**
     * Base64编码设置
     */   
	public void setBase64Table(String base64Table){
		this.TableBase64 = base64Table;
	}
	

    /**
     * 处理表头：截断或以空格补齐到16位
     */ 
    protected String FormatHead(String strBuf){
    	// Pads "DBSTEP V3.0" (11 chars) with 5 spaces to get 16 characters, and cuts anything
    	// longer than 16 down to its first 16.
    	String FRt = "";
    	
    	 if (strBuf.length() > 16){
    		 FRt = strBuf.substring(0,16);
    	 }else{
    		for(int i=strBuf.length()+1;i < 17;i++){
    			strBuf += " ";
    		} 
    		FRt = strBuf;
    	 }
    	 return FRt;
    }
    
    /**
     * ***************************对象><字节*****************************
     */ 
     private boolean MsgToStream(){
    	 try{
    		 // Lengths are byte counts in the chosen charset, not character counts, because the
    		 // receiver slices the stream by bytes.
    		 final int MsgTextSize = this.FMsgText.getBytes(charset).length;
    		 
    		 final int ErrorSize = this.FError.getBytes(charset).length;
    		 
    		 final int FileSize = this.FFileSize;
    		 
             ByteArrayOutputStream outBuf = new ByteArrayOutputStream(
            		 			64 
            		 			+ MsgTextSize 
            		 			+ ErrorSize 
            		 			+ FileSize);//新建数据流并初始化大小为64位表头长度加内容长度
             
             String StrHead;   //表头数据
             // Four 16-character fields make the 64-byte header; for example, a 10-byte text, no
             // error and a 3-byte file give a 77-byte stream.
             StrHead = FormatHead(FVersion)
                       + FormatHead(String.valueOf(MsgTextSize))
                       + FormatHead(String.valueOf(ErrorSize) )
                       + FormatHead(String.valueOf(FileSize) );
                     
             byte[] byteArray = StrHead.getBytes(charset);
             // Only the first 64 bytes of the encoded header are written, which keeps the bodies
             // at offset 64.
             outBuf.write(byteArray,0,64);
             
             if (MsgTextSize > 0) outBuf.write(FMsgText.getBytes(charset));
             
             if (ErrorSize > 0) outBuf.write(FError.getBytes(charset));
             
             if (FileSize > 0) outBuf.write(FMsgFile);
             
             outBuf.close();//关闭数据流
    		 
    		 FStream = outBuf.toByteArray();
    		 return true;
    	 } catch(IOException e){
    		// On failure, FStream keeps its earlier content, so MsgVariant() then returns the
    		// previous package or null.
    		FError += e.toString();
    		 System.out.println(e.toString());
    		 return false;
    	 }
     }
     
     
     
     //打包为数据流
     public byte[] MsgVariant(){
    	 MsgToStream();
    	 return FStream;
     }
     
     /**
      * ***************************字节<><对象*****************************
      */ 
     private boolean StreamToMsg(){
    	 
    	 try{
    		 //读取版本号
    		 String strBuf = new String(FStream, 0, 64);
    		 FVersion = strBuf.substring(0,15);
    		 FVersion = FVersion.trim();
    		 Log.d(TAG, "HeadString = " + strBuf);
    		 //读取文本消息长度    		 
    		int MsgTextSize  =Integer.parseInt(strBuf.substring(16, 31).trim());
    		 
    		 //读取错误信息长度
    		int ErrorSize   =Integer.parseInt(strBuf.substring(32, 47).trim());
    		         
             //读取二进制及附件长度
             FFileSize        = Integer.parseInt(strBuf.substring(48, 63).trim());           
             
             //校验各段长度与数据流长度是否一致
             if (MsgTextSize < 0 || ErrorSize < 0 || FFileSize < 0
                     || 64L + MsgTextSize + ErrorSize + FFileSize > FStream.length) {
                 throw new IOException("Invalid package length");
             }
             
             //计算第一个存放文本消息起始位置
             int iStart = 64;
             //读取传入的文本信息
             if(MsgTextSize > 0){
            	 // If the text length is zero, FMsgText keeps whatever it held before, and FError
            	 // and errorByte behave the same way.
            	 FMsgText =  new String(FStream, iStart, MsgTextSize, charset);
            	 Log.d(TAG, "FMsgText = " + FMsgText);
             }
             //累加到存放错误信息起始位置
             iStart += MsgTextSize;
             
             if (ErrorSize > 0)
             {	
            	 // errorByte keeps the raw bytes so that getError can decode them again later.
            	 errorByte = new byte[ErrorSize];
                //读取传入的错误信息
            	 System.arraycopy(FStream, iStart, errorByte, 0, ErrorSize);
            	 FError = new String(FStream, iStart, ErrorSize, charset);
                 Log.d(TAG, "FError = " + FError);
             }
             //累加到存放二进制文件起始位置
             iStart += ErrorSize;
           
             //如果传入的二进制及附文件长度大于零
             FMsgFile = new byte[FFileSize];
            if (FFileSize > 0)
            {
                //读取二进制及附文件
                for (int k = 0; k < FFileSize; k++) {
                    FMsgFile[k] = FStream[k + iStart];
                }
            }
            
    		 return true;
    	 } catch (Exception e) {
    		// Any parse failure, including a non-numeric header field, is added to FError, and the
    		// fields read before it stay changed.
    		FError += e.toString(); 
    		System.out.println(e.toString());
    		return false;
    	 }
     }
    
     
     
     
     //解析传入的数据流
     public void MsgVariant( byte[] Value){
    	 
    	 FStream = Value;
    	
    	 // Parsing is skipped while FError holds text, so a caller reusing the object must call
    	 // MsgErrorClear first.
    	 if ("".equals(FError)) StreamToMsg();
     }
     
    
     public boolean SavePackage(String FileName){

         try{
             FileOutputStream fout = new FileOutputStream( FileName );
             // Writes the last built or received stream exactly as it is.
             fout.write(FStream);
             fout.close();
             return true;
         } catch (Exception e) {
             e.printStackTrace();         
        }
         
         return false;
     }

     
     /**
      * ***************************保存或装载二进制附件*****************************
      */
     public boolean MsgFileSave(String FileName ){

         try{
             FileOutputStream fout = new FileOutputStream( FileName );
             fout.write(FMsgFile);
             fout.close();
             return true;
        } catch (Exception e){
        	 FError += e.toString();
        	 System.out.println(e.toString());
        	 return false;
        }
    }     

     public boolean MsgFileLoad(String fileName){  
    	try{  
       	 File file = new File(fileName);  
           int len = (int) file.length();  
           FMsgFile = new byte[len];  
           FileInputStream in = new FileInputStream(file);  
           try {
               int offset = 0;
               // read may return fewer bytes than asked, so the loop keeps reading until len bytes
               // are in the buffer.
               while (offset < len){
                   offset += in.read(FMsgFile, offset, len - offset);
               }
           } finally {
               in.close();
           }
           // Keeps the header length in step with the loaded bytes.
           FFileSize = len;
           return true;
		} catch (Exception e) {
			FError += e.toString();
			 System.out.println(e.toString());
			return false;
		}
    }

     
     /**
      * ***************************设置或获取文本信息*****************************
      */
     public String MsgTextBody(){
    	 return FMsgText;
     }
     
     public byte[]  MsgFileBody(){
    	 return FMsgFile;
     }     
     
     public String MsgVersion(){
    	 return FVersion;
     } 
     
     public void MsgTextBody(String Value){
          FMsgText = Value;
     }
     public void MsgFileBody(byte[] value){
    	 
         FMsgFile = value;
         
         // Sets the length from the array so the header stays consistent; a null array throws
         // here.
         FFileSize = FMsgFile.length; 
         
     }
     
     public String MsgError(){
          return FError;
      }
     
     public void MsgError(String Value){
          FError = Value;
      }
     
     public int MsgFileSize(){
     	return FFileSize;
     }

     /**
      * Changes only the length in the header, not the attachment bytes.
      */
     public void MsgFileSize(int Value){
	 	FFileSize = Value;
     } 
     
     public void MsgFileClear(){
         FFileSize  = 0;
         FMsgFile = null;
     }
     
     public void MsgTextClear(){
         FMsgText  = "";
     }
     
     public void MsgErrorClear(){
         FError  = "";
     }
     
     
	
	/**
     * ***************************Base64编码解码*****************************
     */  
	public String DecodeBase64(String S){
    	// Reads the input four characters at a time and writes up to three bytes for each group.
    	int i = 0;
    	int p;
    	
    	String FReturn = "";
    	ByteArrayOutputStream  Dest = new ByteArrayOutputStream();
    	byte[] encodedStr=new byte[4];
    	
        try {
			byte[] encodedStrs= S.getBytes(charset);

        	while( i < encodedStrs.length ){
            	for(int m = 0; m <= 3; m++ ){
            		// Characters missing past the end count as padding (64), so a short final
            		// group still decodes.
            		if(i >= encodedStrs.length){
            			encodedStr[m] = 64;
            		}else{
            			p = TableBase64.indexOf(encodedStrs[i]);
                		
                		// A character not in the table becomes 65, which is not the padding value,
                		// so the group is still decoded.
                		if (p < 0) p = 65;
                		encodedStr[m] = (byte)p;
            		}
            		i++;
                }
                
                Dest.write((byte)(((encodedStr[0] & 0x3F) << 2) + ((encodedStr[1] & 0x30) >> 4)));
                
                // A padding value in the third or fourth place stops the group after one or two
                // bytes.
                if( encodedStr[2] != 64 ){
                    Dest.write((byte)(((encodedStr[1] & 0x0F) << 4) + ((encodedStr[2] & 0x3C) >> 2)));
                    if (encodedStr[3] != 64){
                        Dest.write((byte)(((encodedStr[2] & 0x03) << 6) + (encodedStr[3] & 0x3F)));
                    }
                }
        	}
            
        } catch (StringIndexOutOfBoundsException e){
        	FError += e.toString();
        	System.out.println(e.toString());
        } catch (Exception e) {
			e.printStackTrace();
		}
        // Both branches turn the decoded bytes into text with charset.
        if (!"UTF-8".equalsIgnoreCase(charset)){
            try {
            	FReturn = (Dest.toString(charset));
            }catch (UnsupportedEncodingException e) {
            	
            }
    	} else {
    		try {
    			FReturn = new String(Dest.toByteArray(), charset);
    		}catch (UnsupportedEncodingException e) {
    			
    		}
        }
        return FReturn;
    }
    
    public String  EncodeBase64(String S){
    	String Dest = null;
    	ByteArrayOutputStream    Buf=null;
        int i = 0    ;
        byte s1;
        byte s2 ;
        byte s3 ;
        byte[] base64 = new byte[4];
        
    	try {
        	Buf = new ByteArrayOutputStream();
            byte[] bytes = S.getBytes(charset);
            
        	while( i < bytes.length )
            {
                // Each group of three input bytes becomes four 6-bit table positions; for a single
                // byte 0x41 the positions are 16, 16, 64, 64.
                s1 = bytes[i++];
                base64[0] = (byte)((s1 & 252) >> 2);
                base64[1] = (byte)((s1 &   3) << 4);
                if( i < bytes.length )
                {
                    s2 = bytes[i++];
                    base64[1] += (s2 & 240) >> 4;
                    base64[2] = (byte)((s2 & 15) << 2);

                    if (i < bytes.length )
                    {
                        s3 = bytes[i++];
                        base64[2] += (s3 & 192 ) >> 6;
                        base64[3] = (byte)(s3 & 63);
                    }
                    else
                       base64[3] = 64;
                } 
                else {
                    // A group with one or two leftover bytes is filled up with the padding
                    // position 64.
                    base64[2] = 64;
                    base64[3] = 64;
                }
                for(int m = 0; m <= 3 ; m++ ){
                    Buf.write(TableBase64.charAt(base64[m]));
                }
            }
                   
        } catch (StringIndexOutOfBoundsException e) {  
        	FError += e.toString();
        	System.out.println(e.toString());
        } catch (UnsupportedEncodingException e) {
		}

        if(Buf != null){
        	try {
				// Returns null if the conversion fails, and the caller's concatenation will then
				// contain "null".
				Dest = new String(Buf.toByteArray(),charset);
			}catch (UnsupportedEncodingException e) {
			}
        	try{
        		Buf.close();
        	}catch (IOException e) {
    		}
        }
        
        return Dest;
    }
    
    
    
    /**
     * ***************************提供给脚本的通讯函数****************************
     */

     
     //获取Text行数
    public int GetFieldCount(){
        //定位开始点
        int Idx = FMsgText.indexOf("\r\n", 1);
        // Counts CRLF separators, searching from index 1; "a=x\r\nb=y\r\n" gives 2.
        int Len = 0;
        if (Idx == -1) return 0;
        while (Idx != -1){
            Len += 1;
            Idx = FMsgText.indexOf("\r\n", Idx + 1);
        }
        return Len;
    }
    
    //获取Text行名
    public String GetFieldName(int index){
        int Cut = 0;
        String fieldName = "";
        String t = "";
        int e = 0;
        int p = 0;
         //定位开始点
        int Idx = 0;
        
         // Walks to the index-th CRLF; index 0 stays at 0 and reads the first line from its start.
         while ((Idx != -1) && (Cut < index)){
            Idx = FMsgText.indexOf("\r\n", Idx+1);
            if (Idx != -1) Cut += 1;
         }
         //定位结束点
         e = FMsgText.indexOf("\r\n", Idx + 1);
         // For "a=QQ\r\nb=Qg\r\n" and index 1, Idx is 4 and e is 10, so t is "b=Qg" and the name
         // returned is "b".
         if ((Idx != -1) && (e != -1)){
        	 if (Idx == 0){
        		 t = FMsgText.substring(Idx,e);
        	 }else{
        		 t = FMsgText.substring(Idx+2,e);
        	 }        		 
          //查找是否存在有变量行
          p = t.indexOf("=", 0);
          // A line without "=", or an index past the last line, gives an empty name.
          if (p != -1){
               //获取等号前的变量名
               fieldName = t.substring(0,p);               
         }
        }
        
	  return fieldName;    
  }

  //获取Text行值
  public String GetFieldValue(int index){
        int e = 0;
        int p = 0;
        
        
        String fieldValue = "";
        String t = "";
        int Cut = 0;
        int Idx = 0;
         
         // Finds the line in the same way as GetFieldName, then decodes the text after its first
         // "=".
         while ((Idx != -1) && (Cut < index)){
        	 Idx = FMsgText.indexOf("\r\n", Idx+1);
            if (Idx != -1) Cut += 1;
         }
         e = FMsgText.indexOf("\r\n", Idx+1);
         if ((Idx != -1) && (e != -1)){
        	 if (Idx == 0){
        		 t = FMsgText.substring(Idx,e);
        	 }else{
        		 t = FMsgText.substring(Idx+2,e);
        	 }  
          //查找是否存在有变量行
          p = t.indexOf("=", 0);
          if (p != -1){
            //获取对应的值
        	 t = t.substring(p+1,t.length());
            fieldValue = DecodeBase64(t);           
         }
        }
         
       	 return fieldValue;    
  }

  public String GetFieldText(){
      return FMsgText.toString();
  }


  public String GetMsgByName(String sFileName){
      String Key  = "" ;
      String fValue = "";
      int Idx = 0;
      int e = 0;
      int start = 0;
      
      //生成对应的标记
      sFileName = sFileName.trim();
      Key = sFileName.concat("=");
      //定位开始点
      if (FMsgText.startsWith(Key)){
         Idx = 0;
      }else{
         Idx = FMsgText.indexOf("\r\n" + Key);
         if (Idx != -1) Idx += 2;
      }
      if (Idx != -1){
         //定位结束点
         e = FMsgText.indexOf("\r\n",Idx+1);
         start = Key.length() + Idx;
         // A value that has no CRLF after it is not returned, and the result stays empty.
         if (e != -1){     
        	 fValue = FMsgText.substring( start, e);
     	     fValue = DecodeBase64(fValue);
         }
      }
      	return new String(fValue);
   }

  public void SetMsgByName(String sFileName, String sValue){
      String temp  = "" ;
      String Key   = "" ;
      String fBegin = "" ;
      String fEnd   = "";
      int Idx = 0;
      int e = 0;
      boolean fFlag = false;
      
      // A null value is stored as an empty encoded string, so the key still appears in the text.
      if (sValue == null){
    	  sValue = "";
      }
      sFileName = sFileName.trim();
      Key = sFileName.concat("=");
      temp = Key + EncodeBase64(sValue) + "\r\n";//执行转换
      Log.d("tbz", "mFieldText = " + temp);
      if (FMsgText.startsWith(Key)){
         Idx = 0;
      }else{
         Idx = FMsgText.indexOf("\r\n" + Key);
         if (Idx != -1) Idx += 2;
      }

      if (Idx != -1){
         e = FMsgText.indexOf("\r\n",Idx+1);
         // An existing line is replaced together with its CRLF; if there is no such line or it has
         // no CRLF after it, the new line is appended at the end.
         if (e != -1){
            fBegin = FMsgText.substring(0, Idx);
            fEnd = FMsgText.substring(e + 2);
            fFlag = true;
         }
      }
      if (fFlag){
    	  FMsgText = new StringBuffer(fBegin + temp + fEnd).toString();
      }else{
    	  FMsgText = FMsgText.concat(temp);
      }
           
   }


  /**
   * 获取错误信息
   */
    public String getError(){
    	String mError =null;
    	Log.d("tbz","errorByte: "+errorByte);
    	// Gives null unless a received stream carried an error section, and errors set locally are
    	// not returned here.
    	if(errorByte != null){
    		try{
    			mError = new String(errorByte,charset);
    		}catch(UnsupportedEncodingException e){
    			// An unknown charset is thrown as an unchecked exception instead of being reported
    			// through FError.
    			throw new RuntimeException(e);
    		}
    	}
    	return mError;
    }
}
