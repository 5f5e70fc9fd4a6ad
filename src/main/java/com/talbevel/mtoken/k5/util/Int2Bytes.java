/*
 * Converts between ints and byte arrays in either byte order, taking the low len bytes of an int
 * or packing a whole array into one int.
 */
package com.talbevel.mtoken.k5.util;

public class Int2Bytes {  
  
  
    /** 
     * 将int转为字节数组 
     * 
     * @param value 
     * 
     * @param len 
     *            byte数组的长度
     * @param order
     * 			  byte数组的排列顺序
     */  
    public static byte[] int2byte(int value, int len, boolean order) {
        byte[] b = new byte[len]; 
        // With order true the low byte goes last: value 0x0102 with len 2 gives {0x01, 0x02},
        // while false gives {0x02, 0x01}.
        if(order){
            for (int i = 0; i < len; i++) {  
                b[len - i - 1] = (byte) ((value >> 8 * i) & 0xff);  
            }	
        }else{
            for (int i = 0; i < len; i++) {  
                b[i] = (byte) ((value >> 8 * i) & 0xff);  
            }	
        }
        return b;  
    }

    
    /** 
     * 将字节数组转换为int 
     * @param b 字节数组 
     * @param bigendian true : 高字节在低位 ;false : 高字节在高位 
     */  
    public static int bytes2int(byte[] b, boolean bigendian) {  
        int value = 0;  
        // With bigendian false b[0] is the lowest byte, so {0x01, 0x02} gives 0x0201, and true
        // gives 0x0102; an empty array throws on b[0].
        if(!bigendian){
            value= b[0]&0xFF;
            for (int i = 1; i < b.length; i++) {  
               int shift = (i) * 8;  
               value |= (b[i] &0xFF) << shift;//往高位游  
            }
        }else{
            value= b[0]&0xFF;
            for (int i = 1; i < b.length; i++) {
                // With more than four bytes the earliest bytes are shifted out of the int.
                value <<= 8;
                value |= (b[i]&0xFF);
            }  
        }
        return value;
    }
}
