/*
 * Builds the byte frames this code sends to a device, plus the CRC and hex helpers those frames
 * use. Each command builder fills a fixed layout, computes a table-driven CRC-16 over selected
 * bytes, and finishes with an additive checksum that wraps modulo 256. initdata loads a file into
 * the static allByte and sets bigCount. getTheBigPageData then slices allByte into 512-byte pages
 * and wraps each one in a 528-byte frame, so initdata must run first. All state is static and
 * shared by every caller.
 */
package com.pelrira.Bluetooth;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RefreshHardware {
	/**
	 * Holds the whole file loaded by initdata. It is null until then, so getTheBigPageData throws
	 * NullPointerException at allByte.length if called before any load.
	 */
	public  static byte[] allByte;
	/**
	 * Starts at 12, and every call to getTheBigPageData sets it to 0.
	 */
	public  static int blocksize=12;  
	/**
	 * Number of 512-byte pages computed by initdata; 0 after a failed load.
	 */
	public  static int bigCount=0;
	public int block;
	public int offset;
	public int currentblock;
	public  static int currentBigPosi=0;
	public  static int currentSmallPosi=0;
	/**
	 * Sized to 528 bytes, the same length as the frame getTheBigPageData returns.
	 */
	public  static byte[] mBigByte=new byte[528];
	public  static int clearCount=0;
	
	
	
	
	
	//重启硬件指令
	public static byte[] restartToHardware() {
		// Bytes 0..13 are the payload and byte 14 receives the additive checksum.
		byte[] Dataobjects = new byte[15];
		byte[] comArray = {0x02,0x0,0x0};
		Dataobjects[0] = int2OneByte(comArray[0]);
		Dataobjects[1] = int2OneByte(comArray[1]);
		Dataobjects[2] = int2OneByte(comArray[2]);
		Dataobjects[3] = 0;
		Dataobjects[4] = 0;
		Dataobjects[5] = (byte)0;
		Dataobjects[6] = 0;
		Dataobjects[7] = 0;
		Dataobjects[8] = 0;
		Dataobjects[9] = 0;
		Dataobjects[10] = 0;
		Dataobjects[11] = 0;
		Dataobjects[12] = 0;
		Dataobjects[13] = 0;
		
		// Summing into a byte wraps modulo 256. Only byte 0 is nonzero here, so the checksum comes
		// out as 0x02.
		for (byte j = 0; j < 14; j++) {
			Dataobjects[14] += Dataobjects[j];
		}
		
		return Dataobjects;
			
	}
	
	
	
	
	
	/**
	 * Builds exactly the same frame as sendCommend((byte)0x05), but prints each byte on its own
	 * line instead of one combined log line.
	 */
	public static byte[] clearHardware() {
		byte[] Dataobjects = new byte[15];
		Dataobjects[0] = (byte)0x88;
		Dataobjects[1] = (byte)0x01;
		Dataobjects[2] = (byte)0xFF;
		Dataobjects[3] = (byte)0x06;
		Dataobjects[4] = (byte)0x00;
		Dataobjects[5] = (byte)0x80;
		Dataobjects[6] = (byte)0x05;
		// The CRC covers only bytes 3..6, so the 0x88 0x01 0xFF header does not affect it.
		byte[] data = new byte[] {
			Dataobjects[3],
			Dataobjects[4],
			Dataobjects[5],
			Dataobjects[6]
		};
		int crc = RefreshHardware.calcCrc16(data, 0, data.length);
		// calcCrc16 returns at most 0xFFFF, so shifting right by 8 gives the high byte. The frame
		// stores the low byte first, at index 7, and the high byte at index 8.
		int iHigh = crc >> 8;
		int iLow = crc & 0x00FF;
		Dataobjects[7] = RefreshHardware.int2OneByte(iLow & 0xff);
		Dataobjects[8] = RefreshHardware.int2OneByte(iHigh & 0xff);
		Dataobjects[9] = 0;
		Dataobjects[10] = 0;

		Dataobjects[11] = 0;
		Dataobjects[12] = 0;
		Dataobjects[13] = 0;
		// The sum starts from this zero and covers bytes 0..13, including both CRC bytes.
		Dataobjects[14] = 0;
		for (byte j = 0; j < 14; j++) {
			Dataobjects[14] += Dataobjects[j];
		}
		
		for(int i=0;i<Dataobjects.length;i++){
			System.out.println("===="+printHexString(Dataobjects[i]));
		}
		
		
		
		return Dataobjects;
			
	}
		

	
	
	
	
	
	
	/**
	 * comType lands in byte 6, which lies inside the CRC range, so each command type produces
	 * different CRC bytes. The rest of the frame matches clearHardware.
	 */
	public static byte[] sendCommend(byte comType) {
		String log="";
		byte[] Dataobjects = new byte[15];
		Dataobjects[0] = (byte)0x88;
		Dataobjects[1] = (byte)0x01;
		Dataobjects[2] = (byte)0xFF;
		Dataobjects[3] = (byte)0x06;
		Dataobjects[4] = (byte)0x00;
		Dataobjects[5] = (byte)0x80;
		Dataobjects[6] = comType;
		byte[] data = new byte[] {
			Dataobjects[3],
			Dataobjects[4],
			Dataobjects[5],
			Dataobjects[6]
		};
		int crc = RefreshHardware.calcCrc16(data, 0, data.length);
		int iHigh = crc >> 8;
		int iLow = crc & 0x00FF;
		Dataobjects[7] = RefreshHardware.int2OneByte(iLow & 0xff);
		Dataobjects[8] = RefreshHardware.int2OneByte(iHigh & 0xff);
		Dataobjects[9] = 0;
		Dataobjects[10] = 0;
		Dataobjects[11] = 0;
		Dataobjects[12] = 0;
		Dataobjects[13] = 0;
		Dataobjects[14] = 0;
		for (byte j = 0; j < 14; j++) {
			Dataobjects[14] += Dataobjects[j];
			// The log is built in the same pass as the checksum, one space-prefixed hex pair per
			// byte.
			log=log+" "+RefreshHardware.printHexString(Dataobjects[j]);
		}
		// The checksum's hex pair is appended directly after byte 13's pair, with no separator.
		System.out.println("===="+log+printHexString(Dataobjects[14]));
		return Dataobjects;
	}
	
	
	
	
	
	/**
	 * getType is truncated to its low 8 bits for byte 1; for example, 0x101 becomes 0x01. Byte 1
	 * lies outside the CRC range, so it changes only the final checksum. The command byte is fixed
	 * at 0x01.
	 */
	public static byte[] sendStart(int getType) {
		byte[] Dataobjects = new byte[15];
		Dataobjects[0] = (byte)0x88;
		Dataobjects[1] = RefreshHardware.int2OneByte(getType);
		Dataobjects[2] = (byte)0xFF;
		Dataobjects[3] = (byte)0x06;
		Dataobjects[4] = (byte)0x00;
		Dataobjects[5] = (byte)0x80;
		Dataobjects[6] = (byte)0x01;
		byte[] data = new byte[] {
			Dataobjects[3],
			Dataobjects[4],
			Dataobjects[5],
			Dataobjects[6]
		};
		int crc = RefreshHardware.calcCrc16(data, 0, data.length);
		int iHigh = crc >> 8;
		int iLow = crc & 0x00FF;
		Dataobjects[7] = RefreshHardware.int2OneByte(iLow & 0xff);
		Dataobjects[8] = RefreshHardware.int2OneByte(iHigh & 0xff);
		Dataobjects[9] = 0;
		Dataobjects[10] = 0;

		Dataobjects[11] = 0;
		Dataobjects[12] = 0;
		Dataobjects[13] = 0;
		Dataobjects[14] = 0;
		for (byte j = 0; j < 14; j++) {
			Dataobjects[14] += Dataobjects[j];
		}
		return Dataobjects;
	}
	
	
	
	
	
	
	
	
	/**
	 * Adding 0x30 turns the digits 0..9 into ASCII characters. For example, arguments 1,2,3 give
	 * 0x31 0x32 0x33, and the checksum is 0x11 + 0x96 = 0xA7. Values above 9 yield non-digit
	 * characters.
	 */
	public static byte[] sendVersion(int hVersion,int mVersion,int lVersion) {
		byte[] Dataobjects = new byte[5];
		Dataobjects[0] = (byte)0x11;
		Dataobjects[1] = RefreshHardware.int2OneByte(hVersion + 0x30);
		Dataobjects[2] = RefreshHardware.int2OneByte(mVersion + 0x30);
		Dataobjects[3] = RefreshHardware.int2OneByte(lVersion + 0x30);
		Dataobjects[4] = 0;
		for (byte j = 0; j < 4; j++) {
			Dataobjects[4] += Dataobjects[j];
		}
		return Dataobjects;
	}
	
	
	
	
	
	
	
	/**
	 * position is the zero-based page index into allByte; the page holds bytes position*512
	 * through position*512+511.
	 */
	public static byte[] getTheBigPageData(int position){
		byte[] tempByte=new byte[519];
		tempByte[0] = (byte) 0x87;
		tempByte[1] = (byte) 0x00;
		tempByte[2] = (byte) 0x81;
		tempByte[3] = (byte) 0x05;
		tempByte[4] = (byte) 0x00;
		// The page number sent is one-based, so position 0 becomes 1. The cast keeps only 8 bits,
		// so position 255 is sent as 0.
		tempByte[5] = (byte) (position+1);
		tempByte[6] = (byte) 0x00;
		
		// Copies 512 bytes (519 minus the 7-byte header), padding with zeros past the end of
		// allByte. For example, with a 1000-byte file, position 1 copies 488 bytes followed by 24
		// zeros.
		for (int i = 0; i < tempByte.length-7; i++) {
			if(position*512+i<allByte.length){
			tempByte[i+7] = allByte[position*512+i];
			}else{
				tempByte[i+7] = 0;
			}
			}
		// Frame layout: 0xFF at index 0, the 519-byte tempByte at 1..519, CRC low/high at 520/521,
		// and zeros at 522..527.
		byte[] endByte=new byte[528];
		endByte[0]=(byte)0xff;
		// The CRC spans all 519 bytes of tempByte, header included, but not the leading 0xFF.
		int crc = RefreshHardware.calcCrc16(tempByte, 0, tempByte.length);
		int iHigh = crc >> 8;
		int iLow = crc & 0x00FF;
		endByte[520]=RefreshHardware.int2OneByte(iLow & 0xff);
		endByte[521]=RefreshHardware.int2OneByte(iHigh & 0xff);
		for(int i=1;i<520;i++){
			endByte[i]=tempByte[i-1];
		}
		for(int i=522;i<528;i++){
			endByte[i]=0;
		}
		blocksize=0;
		return endByte;
	}
	
	
	
	
	/**
	 * Loads the file named filename from the motion folder on external storage into allByte, and
	 * sets bigCount (0 when the file cannot be read).
	 */
	public static void initdata(String filename){  
		 InputStream in=null;
		    try {
		      in = new FileInputStream(Environment.getExternalStorageDirectory()+"/Linki/motion/"+filename);
		      DataInputStream tempData = new DataInputStream(in);
		      // The array is sized from available(), then filled by one read call.
		      int tempDataSize = tempData.available();  
		      System.out.println("字节数==="+tempDataSize);
		      allByte=new byte[tempDataSize];
		      tempData.read(allByte);
            tempData.close();
		    in.close();
		    
		    // For example, a 1000-byte file gives (1000+512)/512 = 2 pages, and an empty file
		    // gives 1.
		    bigCount=(tempDataSize+512)/512;
		  } catch (IOException e) {
		      // A missing or unreadable file leaves no page to send: bigCount 0 tells the caller.
		      e.printStackTrace();
		      bigCount=0;
		  }
	
	 }
	
	
	
	
	
	/**
	 * Masking with 0xFF avoids sign extension, and single digits are zero-padded. For example,
	 * (byte)0x05 gives "05" and (byte)-1 gives "FF".
	 */
	public static String printHexString(byte b) {
		 String hex = Integer.toHexString(b & 0xFF);
		 if (hex.length() == 1) {
		  hex = '0' + hex;
		 }
		 return hex.toUpperCase();
		}
	
	
	
	
	
	
	 /**
     * 计算CRC校验码，初始化为oxffff，调用另一个带4个参数的calcCrc16
     * 
     * @param data
     *            计算校验码的字节数组
     * @param offset
     *            data数组开始的位置
     * @param len
     *            需要计算校验的字节个数
     * @return 计算的校验码int值
     */
    public static int calcCrc16(byte[] data, int offset, int len) {
        // Every frame builder in this class calls this overload, so their CRCs all start from
        // 0xFFFF.
        return calcCrc16(data, offset, len, 0xffff);
    }

    /**
     * 计算CRC校验码
     * 
     * @param data
     *            计算校验码的字节数组
     * @param offset
     *            data数组开始的位置
     * @param len
     *            需要计算校验的字节个数
     * @param preval
     *            传入的校验码初始值，一般为oxffff
     * @return 计算的校验码int值
     */
    public static int calcCrc16(byte[] data, int offset, int len, int preval) {
        // The 16-bit register is kept as two separate bytes, which are updated through the two
        // lookup tables.
        int ucCRCHi = (preval & 0xff00) >> 8;
        int ucCRCLo = preval & 0x00ff;
        int iIndex;
        for (int i = 0; i < len; ++i) {

            // Java bytes are signed, so data[offset + i] sign-extends. The final & 0x00ff keeps
            // the index within 0..255 for negative bytes such as (byte)0xC1.
            iIndex = (ucCRCLo ^ data[offset + i]) & 0x00ff;
            // Both bytes are replaced in one step: the new low byte is the old high byte XORed
            // with crc16_tab_h, and the new high byte is taken straight from crc16_tab_l.
            ucCRCLo = ucCRCHi ^ crc16_tab_h[iIndex];
            ucCRCHi = crc16_tab_l[iIndex];
        }

        // The high byte goes in bits 8..15 and the low byte in bits 0..7. Because & binds tighter
        // than |, the trailing mask applies only to the low part, yet the result still fits in 16
        // bits.
        return ((ucCRCHi & 0x00ff) << 8) | (ucCRCLo & 0x00ff) & 0xffff;
    }

    /**
     * Keeps only the low 8 bits; for example, 0x131 gives 0x31 and 255 gives (byte)-1.
     */
    public static byte int2OneByte(int num) {
        return (byte)(num & 0xFF);
    }

    /**
     * Indexed by iIndex in calcCrc16; it supplies the value XORed with the old high byte to form
     * the new low byte.
     */
    static byte[] crc16_tab_h = {
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40, (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41, (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40};

    /**
     * Indexed by the same iIndex; the selected entry becomes the new high byte directly.
     */
    static byte[] crc16_tab_l = {(byte) 0x00, (byte) 0xc0, (byte) 0xc1,
            (byte) 0x01, (byte) 0xc3, (byte) 0x03, (byte) 0x02, (byte) 0xc2,
            (byte) 0xc6, (byte) 0x06, (byte) 0x07, (byte) 0xc7, (byte) 0x05,
            (byte) 0xc5, (byte) 0xc4, (byte) 0x04, (byte) 0xcc, (byte) 0x0c,
            (byte) 0x0d, (byte) 0xcd, (byte) 0x0f, (byte) 0xcf, (byte) 0xce,
            (byte) 0x0e, (byte) 0x0a, (byte) 0xca, (byte) 0xcb, (byte) 0x0b,
            (byte) 0xc9, (byte) 0x09, (byte) 0x08, (byte) 0xc8, (byte) 0xd8,
            (byte) 0x18, (byte) 0x19, (byte) 0xd9, (byte) 0x1b, (byte) 0xdb,
            (byte) 0xda, (byte) 0x1a, (byte) 0x1e, (byte) 0xde, (byte) 0xdf,
            (byte) 0x1f, (byte) 0xdd, (byte) 0x1d, (byte) 0x1c, (byte) 0xdc,
            (byte) 0x14, (byte) 0xd4, (byte) 0xd5, (byte) 0x15, (byte) 0xd7,
            (byte) 0x17, (byte) 0x16, (byte) 0xd6, (byte) 0xd2, (byte) 0x12,
            (byte) 0x13, (byte) 0xd3, (byte) 0x11, (byte) 0xd1, (byte) 0xd0,
            (byte) 0x10, (byte) 0xf0, (byte) 0x30, (byte) 0x31, (byte) 0xf1,
            (byte) 0x33, (byte) 0xf3, (byte) 0xf2, (byte) 0x32, (byte) 0x36,
            (byte) 0xf6, (byte) 0xf7, (byte) 0x37, (byte) 0xf5, (byte) 0x35,
            (byte) 0x34, (byte) 0xf4, (byte) 0x3c, (byte) 0xfc, (byte) 0xfd,
            (byte) 0x3d, (byte) 0xff, (byte) 0x3f, (byte) 0x3e, (byte) 0xfe,
            (byte) 0xfa, (byte) 0x3a, (byte) 0x3b, (byte) 0xfb, (byte) 0x39,
            (byte) 0xf9, (byte) 0xf8, (byte) 0x38, (byte) 0x28, (byte) 0xe8,
            (byte) 0xe9, (byte) 0x29, (byte) 0xeb, (byte) 0x2b, (byte) 0x2a,
            (byte) 0xea, (byte) 0xee, (byte) 0x2e, (byte) 0x2f, (byte) 0xef,
            (byte) 0x2d, (byte) 0xed, (byte) 0xec, (byte) 0x2c, (byte) 0xe4,
            (byte) 0x24, (byte) 0x25, (byte) 0xe5, (byte) 0x27, (byte) 0xe7,
            (byte) 0xe6, (byte) 0x26, (byte) 0x22, (byte) 0xe2, (byte) 0xe3,
            (byte) 0x23, (byte) 0xe1, (byte) 0x21, (byte) 0x20, (byte) 0xe0,
            (byte) 0xa0, (byte) 0x60, (byte) 0x61, (byte) 0xa1, (byte) 0x63,
            (byte) 0xa3, (byte) 0xa2, (byte) 0x62, (byte) 0x66, (byte) 0xa6,
            (byte) 0xa7, (byte) 0x67, (byte) 0xa5, (byte) 0x65, (byte) 0x64,
            (byte) 0xa4, (byte) 0x6c, (byte) 0xac, (byte) 0xad, (byte) 0x6d,
            (byte) 0xaf, (byte) 0x6f, (byte) 0x6e, (byte) 0xae, (byte) 0xaa,
            (byte) 0x6a, (byte) 0x6b, (byte) 0xab, (byte) 0x69, (byte) 0xa9,
            (byte) 0xa8, (byte) 0x68, (byte) 0x78, (byte) 0xb8, (byte) 0xb9,
            (byte) 0x79, (byte) 0xbb, (byte) 0x7b, (byte) 0x7a, (byte) 0xba,
            (byte) 0xbe, (byte) 0x7e, (byte) 0x7f, (byte) 0xbf, (byte) 0x7d,
            (byte) 0xbd, (byte) 0xbc, (byte) 0x7c, (byte) 0xb4, (byte) 0x74,
            (byte) 0x75, (byte) 0xb5, (byte) 0x77, (byte) 0xb7, (byte) 0xb6,
            (byte) 0x76, (byte) 0x72, (byte) 0xb2, (byte) 0xb3, (byte) 0x73,
            (byte) 0xb1, (byte) 0x71, (byte) 0x70, (byte) 0xb0, (byte) 0x50,
            (byte) 0x90, (byte) 0x91, (byte) 0x51, (byte) 0x93, (byte) 0x53,
            (byte) 0x52, (byte) 0x92, (byte) 0x96, (byte) 0x56, (byte) 0x57,
            (byte) 0x97, (byte) 0x55, (byte) 0x95, (byte) 0x94, (byte) 0x54,
            (byte) 0x9c, (byte) 0x5c, (byte) 0x5d, (byte) 0x9d, (byte) 0x5f,
            (byte) 0x9f, (byte) 0x9e, (byte) 0x5e, (byte) 0x5a, (byte) 0x9a,
            (byte) 0x9b, (byte) 0x5b, (byte) 0x99, (byte) 0x59, (byte) 0x58,
            (byte) 0x98, (byte) 0x88, (byte) 0x48, (byte) 0x49, (byte) 0x89,
            (byte) 0x4b, (byte) 0x8b, (byte) 0x8a, (byte) 0x4a, (byte) 0x4e,
            (byte) 0x8e, (byte) 0x8f, (byte) 0x4f, (byte) 0x8d, (byte) 0x4d,
            (byte) 0x4c, (byte) 0x8c, (byte) 0x44, (byte) 0x84, (byte) 0x85,
            (byte) 0x45, (byte) 0x87, (byte) 0x47, (byte) 0x46, (byte) 0x86,
            (byte) 0x82, (byte) 0x42, (byte) 0x43, (byte) 0x83, (byte) 0x41,
            (byte) 0x81, (byte) 0x80, (byte) 0x40};
}
