/*
 * Wraps one Bitmap and, on the first request, extracts one byte per pixel into a reusable array.
 * setBitmap marks that data stale, so the next getGrayData call extracts it again. The size
 * getters read the bitmap before extraction and the cached size after it. Two private helpers
 * encode and decode byte runs as value-count pairs.
 */
package app.bitmap;

import android.graphics.Bitmap;

public class GrayRleBuffer {
	private Bitmap				bitmap=null;
	private int 				width=0;
	private int 				height=0;
	private byte[]				grayData=null;
	private boolean				encoded=false;


	/**
	 * Scanline buffer, replaced with one of width plus 100 when a wider bitmap arrives.
	 */
	private int[]				rowPixels=new int[5000];


	private boolean ensureEncoded() throws Exception {
		if(bitmap==null) return false;
		if(encoded) return true;;
		if(!encodeGray(bitmap)) return false;
		encoded=true;
		return true;
	}

	private boolean encodeGray(Bitmap bmp) throws Exception {
		if(bmp==null) return false;
		int w_in=bmp.getWidth();
		int h_in=bmp.getHeight();

		if(rowPixels.length<w_in){
			rowPixels=new int[w_in+100];
		}

		// grayData is reused when the size is unchanged and reallocated otherwise.
		if(grayData==null||width!=w_in||height!=h_in) {
			width = w_in;
			height = h_in;

			grayData=null;
		}

		byte[]		rowGrayData=new byte[width];
		int index=0;
		if(grayData==null){
			grayData=new byte[width*height];
		}

		for (int y = 0; y < h_in; y++) {
			//获取像素
			bmp.getPixels(rowPixels, 0, w_in, 0, y, w_in, 1);
			for (int x = 0; x < w_in; x++) {
				// Keeps the lowest eight bits of each ARGB int, which is the blue channel.
				rowGrayData[x] = (byte)(rowPixels[x]&0xFF);
			}
			System.arraycopy(rowGrayData, 0 ,grayData, index, w_in);
			index+=w_in;
		}

		return true;
	}

	/**
	 * Writes (value, count) pairs with counts capped at 127 so each count fits a signed byte. For
	 * example, [5,5,5,9] becomes [5,3,9,1] and the method returns 4. arrCompress must hold up to
	 * twice arrGray.length.
	 */
	private int rleCompress(byte[] arrGray,byte[] arrCompress) {
		if(arrGray.length<=0) return 0;
		byte temp=arrGray[0];
		byte repeatCount=1;
		int compressFilePosition = 0;

		//rle
		for (int j = 1; j < arrGray.length; j++) {
			if( temp == arrGray[j] && repeatCount < 127 ){
				repeatCount++;
			}else{
				arrCompress[compressFilePosition] = temp;
				arrCompress[compressFilePosition+1] = repeatCount;
				temp = arrGray[j];
				repeatCount = 1;
				compressFilePosition +=2;
			}
		}
		if(repeatCount >= 1) {
			arrCompress[compressFilePosition] = temp;
			arrCompress[compressFilePosition+1] = repeatCount;
			compressFilePosition +=2;
		}
		return compressFilePosition;
	}




	/**
	 * Reads the pairs back, skipping any pair whose count is outside 1 to 127. arrGray must be
	 * large enough for the expanded data. Returns the number of bytes written.
	 */
	private int rleDecompress(byte[] arrCompress,byte[] arrGray) {
		if(arrCompress.length<=0) return 0;

		int compressFilePosition = 0;
		int grayPosition=0;
		byte grayData=0;
		byte graySize=0;
		while ( compressFilePosition < arrCompress.length ) {
			grayData=arrCompress[compressFilePosition];
			compressFilePosition+=1;
			graySize=arrCompress[compressFilePosition];
			compressFilePosition+=1;
			if(graySize<1||graySize>127) continue;
			for(int j=0;j<graySize;j++) {
				arrGray[grayPosition+j]=grayData;
			}
			grayPosition+=graySize;
		}
		return grayPosition;
	}



	public GrayRleBuffer() {
		super();
	}

	/**
	 * Only drops the bitmap; the encoded flag and grayData are left as they are.
	 */
	public boolean release(){
		bitmap=null;
		return true;
	}

	public boolean isEmpty(){
		return bitmap==null;
	}

	public boolean setBitmap(Bitmap bm_in){
		if(bm_in==null) return false;
		bitmap=bm_in;
		encoded=false;
		return true;
	}

	//每个像素点需要的存储字节数
	public int getBytesPerPixel() {
		if(bitmap!=null) return 4;
		return 0;
	}

	public int getHeight() {
		int h=0;
		if(bitmap!=null){
			if(encoded){
				h=height;
			}else{
				h=bitmap.getHeight();
			}
		}
		return h;
	}

	public byte[] getGrayData() throws Exception {
			if(!encoded){
				ensureEncoded();
			}
		if(!encoded) return null;
		return grayData;
	}

	public int getAlignedWidth() {
		int w=0;
		if(bitmap!=null){
			if(encoded){
				w=width;
			}else{
				w=bitmap.getWidth();
				int align=4;
				int mod=w%align;
				// Rounds up to a multiple of 4, so 641 becomes 644. Once the data is encoded, the
				// stored width is returned without rounding.
				if(mod!=0){
					w+=(align-mod);
				}
			}
		}
		return w;
	}

	public GrayRleBuffer(Bitmap bm_in) {
		super();
		setBitmap(bm_in);
	}

	public String getTag() {
		return "";
	}
	
}
