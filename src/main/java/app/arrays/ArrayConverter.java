/*
 * Static helpers convert between byte arrays and wider integer arrays in one, two and three
 * dimensions, and compare short arrays element by element. Widening masks with 0xff so bytes read
 * as 0 to 255, while narrowing casts keep only the low 8 bits. The equality checks nest:
 * equalsVolume calls equalsMatrix, which calls equalsArray.
 */
package app.arrays;

public abstract class ArrayConverter {
	
	public static byte[] shortsToBytes(short[] shorts){
		// Keeps the low 8 bits of each value: 300 becomes 44, and -1 stays -1.
		byte[] bytes=new byte[shorts.length];
		int index=0;
		for(short s:shorts){
			bytes[index++]=(byte) s;
		}
		return bytes;
	}

	
	public static boolean equalsVolume(short[][][] volume1,short[][][] volume2){
		if(volume1.length!=volume2.length){
			return false;
		}
		// Every slice is compared even after a mismatch; a slice of a different length yields
		// false without throwing.
		boolean result=true;
		int length=volume1.length;
		for(int i=length-1;i>=0;i--){
			result&=equalsMatrix(volume1[i], volume2[i]);
		}

		return result;
	}

	public static int[] bytesToInts(byte[] bytes) {
		int l=bytes.length;
		int[] ints=new int[l];
		for(int i=0;i<l;i++){
			// Masking makes each byte unsigned, so byte -1 becomes 255 rather than -1.
			ints[i]=bytes[i]&0xff;
		}
		return ints;
	}

	public static short[][][] bytesToShortVolume(byte[][][] bytes3d) {
		// Sizes come from the first row and first column, so the input must be rectangular and
		// non-empty; an empty outer array throws ArrayIndexOutOfBoundsException.
		short[][][] result=new short[bytes3d.length][bytes3d[0].length][bytes3d[0][0].length];
		for(int i=0;i<bytes3d.length;i++){
			for(int j=0;j<bytes3d[0].length;j++){
				for(int k=0;k<bytes3d[0][0].length;k++){
					result[i][j][k]=(short) (bytes3d[i][j][k]&0xff);
				}
			}
		}
		return result;
	}

	
	public static boolean equalsMatrix(short[][] matrix1,short[][] matrix2){
		if(matrix1.length!=matrix2.length){
			return false;
		}
		boolean result=true;
		int length=matrix1.length;
		for(int i=length-1;i>=0;i--){
			result&=equalsArray(matrix1[i], matrix2[i]);
		}

		return result;
	}

	public static byte[][] shortMatrixToBytes(short[][] matrix) {
		byte[][] result=new byte[matrix.length][matrix[0].length];
		for(int i=0;i<matrix.length;i++){
			for(int j=0;j<matrix[0].length;j++){
				result[i][j]=(byte)matrix[i][j];
			}
		}
		return result;
	}
	
	public static short[] bytesToShorts(byte[] bytes) {
		short[] shorts=new short[bytes.length];
		int index=0;
		for(byte b:bytes){
			shorts[index++]=(short) (b&0xff);
		}
		return shorts;
	}

	public static byte[] intsToBytes(int[] ints) {
		byte[] bytes=new byte[ints.length];
		int index=0;
		for(int i:ints){
			bytes[index++]=(byte)i;
		}
		return bytes;
	}

	public static short[][] bytesToShortMatrix(byte[][] bytesMatrix) {
		short[][] result=new short[bytesMatrix.length][bytesMatrix[0].length];
		for(int i=0;i<bytesMatrix.length;i++){
			for(int j=0;j<bytesMatrix[0].length;j++){
				result[i][j]=(short) (bytesMatrix[i][j]&0xff);
			}
		}
		return result;
	}
	
	public static byte[][][] shortVolumeToBytes(short[][][] volume){
		byte[][][] bytes=new byte[volume.length][volume[0].length][volume[0][0].length];
		for(int i=0;i<volume.length;i++){
			for(int j=0;j<volume[0].length;j++){
				for(int k=0;k<volume[0][0].length;k++){
					bytes[i][j][k]=(byte)volume[i][j][k];
				}
			}
		}
		return bytes;
	}
	
	public static boolean equalsArray(short[] array1,short[] array2){
		// Arrays of different lengths are unequal; two empty arrays are equal.
		if(array1.length!=array2.length){
			return false;
		}
		boolean result=true;
		for(int i=array1.length-1;i>=0;i--){
			result&=array1[i]==array2[i];

		}
		return result;
	}
}
