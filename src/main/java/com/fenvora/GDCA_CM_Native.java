/*
 * Declares the Java side of a JNI binding: a static initialiser loads the native library guomiSDK
 * when the class is first initialised, and every method is a static native call that returns an
 * int status instead of throwing. Byte-array inputs travel with explicit lengths. Values the
 * native side hands back, such as lengths, handles or flags, come through long[], int[] or float[]
 * parameters. Calls that work in stages share state only through a long handle, and the static
 * long constants supply algorithm and test-type IDs for those calls.
 */
package com.fenvora;

// 国密SDK JNI接口类
public class GDCA_CM_Native {
	static {
		try {
			// A missing or unloadable library raises UnsatisfiedLinkError, which is an Error,
			// so it is caught here alongside Exception and the message is printed instead of
			// class initialisation failing.
			System.loadLibrary("guomiSDK");
			// System.loadLibrary turns the bare name into the platform's file name, such as
			// libguomiSDK.so on Linux or guomiSDK.dll on Windows, and searches java.library.path;
			// this line runs only if that load returned without throwing.
			System.out.println("GDCA_CM_Native: load gdca_cm_jni library success");
		} catch (Exception | UnsatisfiedLinkError e) {
			// After a failed load the class still initialises, so the failure shows up later: each
			// native method here then throws UnsatisfiedLinkError at its first call instead of
			// returning a status code.
			System.out.println("GDCA_CM_Native: load gdca_cm_jni library failed:" + e.getMessage());
		}
	}

	// 导出接口定义
	// 初始化（模块初始化）
	static public native int GDCA_CM_Initialize(byte[] bKeyFactor);

	/**
	*功能：构造会话对象、生成随机数功能、模块状态
	 */
	static public native int GDCA_CM_CloseHandle(long hHandle);
	/**
	 * Java passes primitives by value, so a native method can write a result back only into an
	 * array element; that is why this and the other length or state outputs are long[] or int[]
	 * rather than long.
	 */
	static public native int GDCA_CM_GetModuleState(long[] pulModuleState);
	static public native int GDCA_CM_GetModuleInfo(byte[] pbModuleInfo, long[] pulModuleInfoLen);
	/**
	 * The buffer and its length are passed separately, so nothing on the Java side keeps
	 * ulRandomLen in step with pbRandom.length; for 32 random bytes a caller passes new byte[32]
	 * together with 32.
	 */
	static public native int GDCA_CM_GenRandom(byte[] pbRandom, long ulRandomLen);
	static public native int GDCA_CM_GenRandom_ex(byte[] bExtraData1, long ulExtraData1Len, byte[] bExtraData2, long ulExtraData2Len, byte[] bExtraData3, long ulExtraData3Len, byte[] pbRandom, long ulRandomLen);
	static public native int GDCA_CM_Finalize();

	/**
	摘要算法定义
	 */
	static public long SGD_SM3  = 0x00000001;
	// SHA
	static public long SGD_SHA256  = 0x00000004;
	// 签名算法
	static public long SGD_RSA = 0x00010000;
	/**
	 * These IDs are not final, so the compiler does not inline them and each call passes whatever
	 * the field holds at that moment.
	 */
	static public long SGD_SM2 = 0x00020100;
	// 分组算法
	static public long SGD_SM4_ECB  = 0x00000401;
	/**
	 * Across SM4, DES, 3DES and AES, each ECB value ends in hex 1 and its CBC partner differs only
	 * in ending in 2, e.g. SGD_AES_ECB 0x4001 and SGD_AES_CBC 0x4002.
	 */
	static public long SGD_SM4_CBC  = 0x00000402;
	static public long SGD_DES_ECB  = 0x00001001;
	static public long SGD_DES_CBC  = 0x00001002;
	static public long SGD_3DES_ECB = 0x00002001;
	static public long SGD_3DES_CBC = 0x00002002;
	static public long SGD_AES_ECB  = 0x00004001;
	static public long SGD_AES_CBC  = 0x00004002;
	// P7属性定义
	static public long P7_SIGN_TYPE_NO_PLAIN_DATA = 0x00000001;		// detach
	static public long P7_SIGN_TYPE_WITH_PLAIN_DATA = 0x00000002;		// attached
	// 摘要
	static public native int GDCA_CM_DigestInit(long[] phHandle, long ulAlgID, byte[] pbPublicKey, long ulPublicKeyLen, byte[] pbSignerID, long ulSignerIDLen);
	/**
	 * The int return is the only failure signal, so a caller that ignores it cannot tell a failed
	 * update from a successful one.
	 */
	static public native int GDCA_CM_DigestUpdate(long hHandle, byte[] pbData, long ulLen);
	static public native int GDCA_CM_DigestFinal(long hHandle, byte[] pbDigest, long[] pulDigestLen);
	static public native int GDCA_CM_Digest(long hHandle, byte[] pbData, long ulLen, byte[] pbDigest, long[] pulDigestLen);

	/**
	功能：常用对称加解密算法
	 */
	static public native int GDCA_CM_EncryptInit(long hHandle, long ulAlgID, byte[] pbIV, long ulIVLen);
	/**
	 * The input length ulDataLen is a plain long and so cannot be changed by the call, while the
	 * output length pulEncryptedDataLen is an array, the only form the native side can write back
	 * into.
	 */
	static public native int GDCA_CM_EncryptUpdate(long hHandle, byte[] pbData, long ulDataLen, byte[] pbEncryptedData, long[] pulEncryptedDataLen);
	static public native int GDCA_CM_EncryptFinal(long hHandle, byte[] pbEncryptedData, long[] pulEncryptedDataLen);
	static public native int GDCA_CM_Encrypt(long hHandle, byte[] pbData, long ulDataLen, byte[] pbEncryptedData, long[] pulEncryptedDataLen);
	static public native int GDCA_CM_DecryptInit(long hHandle, long ulAlgID, byte[] pbIV, long ulIVLen);
	static public native int GDCA_CM_DecryptUpdate(long hHandle, byte[] pbEncryptedData, long ulEncryptedDataLen, byte[] pbData, long[] pulDataLen);
	static public native int GDCA_CM_DecryptFinal(long hHandle, byte[] pbData, long[] pulDataLen);
	static public native int GDCA_CM_Decrypt(long hHandle, byte[] pbEncryptedData, long ulEncryptedDataLen, byte[] pbData, long[] pulDataLen);
	/**
	 * SetSymmKey is the only symmetric call whose handle parameter is a long[]; the encrypt and
	 * decrypt calls above all take the handle as a plain long.
	 */
	static public native int GDCA_CM_SetSymmKey(long[] phHandle, byte[] pbKeyValue, long ulKeyLen);

	// 证书存取
	static public native int GDCA_CM_ImportCertificate(byte[] pbContainerName, long ulContainerNameLen, byte[] pbSignCert, long ulSignCertLen);
	/**
	 * ulContainerNameLen must be the byte length of pbContainerName, not the String's length; a
	 * two-character Chinese name encoded with UTF-8 is 6 bytes, so passing 2 would cut it short.
	 */
	static public native int GDCA_CM_GetCertificate(byte[] pbContainerName, long ulContainerNameLen, byte[] pbSignCert, long[] pulSignCertLen);
	static public native int GDCA_CM_DeleteCertificate(byte[] pbContainerName, long ulContainerNameLen);

	/**
	 * This method and the SM2 decrypt and sign methods below it use int and int[] lengths where
	 * most of the class uses long, so a caller holding long lengths must narrow them, e.g. (int)
	 * certLen.
	 */
	static public native int GDCA_CM_PKE_GetSM2PublicKey(byte[] pbContainerName, int ulContainerNameLen, byte[] p7Cert, int p7CertLen, byte[] secretCert, int secretCertLen, byte[] pbPublicKey, int[] pulPublicKeyLen);

	static public native int GDCA_CM_PKE_SM2Decrypt_GetXY2(byte[] pbContainerName, int ulContainerNameLen, byte[] ucPassword, int password, byte[] bData, int ulDataLen, byte[] encData, int encDataLength, byte[] bPlainData, int[] plainDataLength);

	static public native int GDCA_CM_PKE_SM2Sign( byte[] pbContainerName, int ulContainerNameLen, byte[] bData, int ulInputDataLen, byte[] bAttach, int attachLength, byte[] szContainerName2, int nameLen2, byte[] signature, int[] signatureLen);

	/**
	功能：非对称加解密算法
	 */
	static public native int GDCA_CM_SM2VerifyByCert(byte[] pbSignCert, long ulSignCertLen, byte[] pbData, long ulDataLen, byte[] pbSignature, long[] pulVerifyStatus);
	static public native int GDCA_CM_SM2EncryptWithCert(byte[] pbSignCert, long ulSignCertLen, byte[] pbData, long ulDataLen, byte[] pbEncryptedData, long[] pulEncryptedDataLen);
	/**
	 * The pbPublicKeyTmpK and pbSM4KeyDec inputs share their names with outputs of
	 * GDCA_CM_SM2Sign_B1, and pbPrivateKeySeg with the output of GDCA_CM_GenSM2PrivateKeySegment.
	 */
	static public native int GDCA_CM_SM2Decrypt_B1(byte[] pbContainerName, long ulContainerNameLen, byte[] pbPin, long ulPinLen, byte[] pbEncryptedData, long ulEncryptedDataLen, byte[] pbPublicKeyTmpK, long ulPublicKeyTmpKLen, byte[] pbSM4KeyDec, long ulSM4KeyDecLen, byte[] pbPrivateKeySeg, long ulPrivateKeySegLen, byte[] pbData, long[] pulDataLen);
	// 申请私钥段
	static public native int GDCA_CM_GenSM2PrivateKeySegment(byte[] pbUriContainerName, long ulUriContainerNameLen, byte[] pbCodecContainerName, long ulCodecContainerNameLen, byte[] pbPin,  long ulPinLen, byte[] pbGenInf,  long ulGenInfLen, byte[] pbPrivateKeySeg,  long[] pulPrivateKeySegLen);
	/**
	 * Every argument is an input with a plain long length, so the int return is the whole result.
	 */
	static public native int GDCA_CM_CheckSM2KeySegment(byte[] pbUriContainerName, long ulUriContainerNameLen, byte[] pbCodecContainerName, long ulCodecContainerNameLen, byte[] pbSignCert, long ulSignCertLen, byte[] pbPrivateKeySeg, long ulPrivateKeySegLen, byte[] pbPin, long ulPinLen);
	// 签名第一轮
	static public native int GDCA_CM_SM2Sign_B1(byte[] pbUriContainerName, long ulUriContainerNameLen, byte[] pbPin, long ulPinLen, byte[] pbID, long ulIDLen, byte[] pbData, long ulDataLen, byte[] pbCodecContainerName, long ulCodecContainerNameLen, byte[] pbSignCert, long ulSignCertLen, byte[] pbPrivateKeySeg, long ulPrivateKeySegLen, byte[] pbPublicKeyTmpK, long[] pulPublicKeyTmpKLen, byte[] pbSM4KeyDec, long[] pulSM4KeyDecLen, byte[] pbHash, long[] pulHashLen, byte[] pbR1, long[] pulR1Len, byte[] pbS1, long[] pulS1Len);
	// 签名第二轮
	static public native int GDCA_CM_SM2Sign_B2(byte[] pbUriContainerName, long ulUriContainerNameLen, byte[] pbData, long ulDataLen, byte[] pbCodecContainerName, long ulCodecContainerNameLen, byte[] pbSignCert, long ulSignCertLen, byte[] pbPrivateKeySeg, long ulPrivateKeySegLen, byte[] pbPin, long ulPinLen, byte[] pbPublicKeyTmpK, long ulPublicKeyTmpKLen, byte[] pbR1, long ulR1Len, byte[] pbS22, long[] pulS22Len);
	// PKCS#7签名数据
	static public native int GDCA_CM_SM2EncodeSignedData(long hSignHandle, byte[] pbContainerName, long ulContainerNameLen, byte[] pbSM2PIN, long ulSM2PINLen, byte[] pbSM4PIN, long ulSM4PINLen, byte[] pbSignCert, long ulSignCertLen, byte[] pbSM2SignatureFile, byte[] pbSM2SignatureKeyFile);
	/**
	 * There is no output array here, so the int status carries the result; the WithFile variant
	 * below also reports through the int[] nRet.
	 */
	static public native int GDCA_CM_SM2VerifySignedData(byte[] pbAlgorithmFile, long ulAlgorithmFilenameLen, byte[] pbSM2SignatureFile, long ulSM2SignatureFilenameLen);

	static public native int GDCA_CM_SM2VerifySignedDataWithFile(byte[] pbAlgorithmFile, int ulAlgorithmFilenameLen, int[] nRet, byte[] pbData, int ulDataLen);

	/**
	符合性自检
	 */
	static public long FT_GENRAND = 1;
	/**
	 * Function-test IDs run 1 to 10 under FT_ and performance-test IDs run 11 to 18 under PT_, so
	 * the two groups never share a value.
	 */
	static public long FT_SM3 = 2;
	static public long FT_SM2SIGN = 3;
	static public long FT_SM2VERIFY = 4;
	static public long FT_SM2ENC = 5;
	static public long FT_SM2DEC = 6;
	static public long FT_SM4ECBENC = 7;
	static public long FT_SM4ECBDEC = 8;
	static public long FT_SM4CBCENC = 9;
	static public long FT_SM4CBCDEC = 10;
	static public long PT_GENSM2KEYPAIR = 11;
	static public long PT_SM3 = 12;
	static public long PT_SM2SIGN = 13;
	static public long PT_SM2VERIFY = 14;
	static public long PT_SM2ENC = 15;
	static public long PT_SM2DEC = 16;
	static public long PT_SM4ENC = 17;
	static public long PT_SM4DEC = 18;
	/**
	 * nFunctionType is an int while the FT_ and PT_ constants are long, so a call needs a
	 * narrowing cast: GDCA_CM_Function_Test((int) FT_SM3, type, info) passes 2.
	 */
	static public native int GDCA_CM_Function_Test(int nFunctionType, int nStorageDeviceType, byte[] pszInfo);
	/**
	 * pdTime1 is a float[] because a value written by the native side can only come back through
	 * an array element.
	 */
	static public native int GDCA_CM_Performance_Test(int nFunctionType, int nStorageDeviceType, float[] pdTime1);

	/**
	SRP口令认证接口
	 */
	static public native int GDCA_CM_SRP_CalculateS1(byte[] pbUserName, byte[] pbPin, byte[] pbGroupInfo, long ulGroupInfoLen, byte[] pbRandomES1, long ulRandomES1Len, byte[] pbRandomPS1, long ulRandomPS1Len, byte[] pbRandomES2, long ulRandomES2Len, byte[] pbRandomPS2, long[] pulRandomLen);
	/**
	 * This is CalculateS1 without the user name and PIN; in both, pbRandomPS2 has no length of its
	 * own and pulRandomLen is the only length array.
	 */
	static public native int GDCA_CM_SRP_CalculateS2(byte[] pbGroupInfo, long ulGroupInfoLen, byte[] pbRandomES1, long ulRandomES1Len, byte[] pbRandomPS1, long ulRandomPS1Len, byte[] pbRandomES2, long ulRandomES2Len, byte[] pbRandomPS2, long[] pulRandomLen);
	static public native int GDCA_CM_SRP_CalculateA(byte[] pbGroupInfo, long[] pulGroupInfoLen, byte[] pbA, long[] pulALen);
	static public native int GDCA_CM_SRP_ChangePasswordA(byte[] pbUserName, long ulUserNameLen, byte[] pbCustomCode, long ulCustomCodeLen, byte[] pbGroupInfo, long ulGroupInfoLen, byte[] pbCurrentPin, long ulCurrentPinLen, byte[] pbNewVerifier, long ulNewVerifierLen, byte[] pbNewPin, long[] pulNewPinLen);
	/**
	 * Unlike ChangePasswordA, the user name, custom code and pbA carry no length argument here.
	 */
	static public native int GDCA_CM_SRP_ChangePasswordB(byte[] pbUserName, byte[] pbCustomCode, byte[] pbGroupInfo, long ulGroupInfoLen, byte[] pbKB, long ulKBLen, byte[] pbA, byte[] pbM2, long[] pulM2Len, byte[] pbPasswordSalt, long[] pulPasswordSaltLen, byte[] pbVerifier, long[] pulVerifierLen);
	static public native int GDCA_CM_SRP_CalculateB(byte[] pbGroupInfo, long ulGroupInfoLen, byte[] pbVerifier, long[] pulVerifierLen, byte[] pbB, long[] pulBLen);
	static public native int GDCA_CM_SRP_CalculateM1(byte[] pbUserName, long ulUserNameLen, byte[] pbA, long ulALen, byte[] pbB, long ulBLen, byte[] pbKey, long[] pulM1Len);
	/**
	 * CheckM1 and CheckM2 take only inputs, so the int return is their only result.
	 */
	static public native int GDCA_CM_SRP_CheckM1(byte[] pbUserName, long ulUserNameLen, byte[] pbA, long ulALen, byte[] pbB, long ulBLen, byte[] pbM1, long ulM1Len);
	static public native int GDCA_CM_SRP_CalculateM2(byte[] pbA, long ulALen, byte[] pbM1, long ulM1Len, byte[] pbKey, long ulKeyLen, byte[] pbM2, long[] pulM2Len);
	static public native int GDCA_CM_SRP_CheckM2(byte[] pbA, long ulALen, byte[] pbM1, long ulM1Len, byte[] pbSessionKey, long ulSessionKeyLen, byte[] pbM2, long ulM2Len);
	static public native int GDCA_CM_SRP_CalculateVerifier(byte[] pbUserName, byte[] pbPassword, byte[] pbGroupInfo, long[] pulGroupInfoLen, byte[] pbPasswordSalt, long[] pulPasswordSaltLen);
	/**
	 * The trusted root, intermediate and signing certificates and the CRL each have their own
	 * length, and there is no output array, so the int status is the whole answer.
	 */
	static public native int GDCA_CM_VerifyCertificate(byte[] pbTrustedRootCert, long ulTrustedRootCertLen, byte[] pbIntermediateRootCert, long ulIntermediateRootCertLen, byte[] pbSignCert, long ulSignCertLen, byte[] pbCrl, long ulCrlLen);
}
