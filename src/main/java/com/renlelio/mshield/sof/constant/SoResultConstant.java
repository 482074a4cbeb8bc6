/*
 * Translates result codes of the 0x0A00xxxx family into the 0x0B00xxxx codes of ResultCodeConstant
 * and packages them in a new MKeyResultVo. The private int constants name the 0x0A codes; because
 * they are static final compile-time constants, they can serve as case labels in the switch of
 * transferSOFResultVo. Only success, PIN-locked and PIN-incorrect get a specific mapping, and
 * every other input becomes SAR_UNKNOWN_ERR and is logged. The class also carries String code and
 * description fields with accessors, which are set through its private constructor or its setters.
 */
package com.renlelio.mshield.sof.constant;

import com.renlelio.mshield.sof.entity.MKeyResultVo;
import com.renlelio.mshield.sof.utils.LogUtil;

/**
 * All the 0x0A constants are private, so code outside this class meets those values only through
 * the mapping in transferSOFResultVo.
 */
public class SoResultConstant {
	// 成功
	private static final int SAR_OK = 0x00000000;
	// 失败
	private static final int SAR_FAIL = 0x0A000001;
	// 未知错误
	private static final int SAR_UNKNOWNERR = 0x0A000002;
	// 不支持的服务
	private static final int SAR_NOTSUPPORTYETERR = 0x0A000003;
	// 文件操作错误
	private static final int SAR_FILEERR = 0x0A000004;
	// 无效的句柄
	private static final int SAR_INVALIDHANDLEERR = 0x0A000005;
	// 无效的参数
	private static final int SAR_INVALIDPARAMERR = 0x0A000006;
	// 读文件错误
	private static final int SAR_READFILEERR = 0x0A000007;
	// 写文件错误
	private static final int SAR_WRITEFILEERR = 0x0A000008;
	// 名称长度错误
	private static final int SAR_NAMELENERR = 0x0A000009;
	// 密钥用途错误
	private static final int SAR_KEYUSAGEERR = 0x0A00000A;
	// 模的长度错误
	private static final int SAR_MODULUSLENERR = 0x0A00000B;
	// 未初始化
	private static final int SAR_NOTINITIALIZEERR = 0x0A00000C;
	// 对象错误
	private static final int SAR_OBJERR = 0x0A00000D;
	// 内存错误
	private static final int SAR_MEMORYERR = 0x0A00000E;
	// 超时
	private static final int SAR_TIMEOUTERR = 0x0A00000F;
	// 输入数据长度错误
	private static final int SAR_INDATALENERR = 0x0A000010;
	// 输入数据错误
	private static final int SAR_INDATAERR = 0x0A000011;

	// 生成随机数错误
	private static final int SAR_GENRANDERR = 0x0A000012;
	// Hash 对象错误
	private static final int SAR_HASHOBJERR = 0x0A000013;
	// Hash 运算错误
	private static final int SAR_HASHERR = 0x0A000014;
	// 产生 RSA 密钥错误
	private static final int SAR_GENRSAKEYERR = 0x0A000015;
	// RSA 密钥模长错误
	private static final int SAR_RSAMODULUSLENERR = 0x0A000016;

	// CSP 服务导入公钥错误
	private static final int SAR_CSPIMPRTPUBKEYERR = 0x0A000017;
	// RSA 加密错误
	private static final int SAR_RSAENCERR = 0x0A000018;
	// RSA 解密错误
	private static final int SAR_RSADECERR = 0x0A000019;
	// HASH 值不相等
	private static final int SAR_HASHNOTEQUALERR = 0x0A00001A;
	// 密钥未找到
	private static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
	// 证书未找到
	private static final int SAR_CERTNOTFOUNTERR = 0x0A00001C;
	// 对象未导出
	private static final int SAR_NOTEXPORTERR = 0x0A00001D;
	// 解密时做补丁错误
	private static final int SAR_DECRYPTPADERR = 0x0A00001E;
	// MAC 长度错误
	private static final int SAR_MACLENERR = 0x0A00001F;
	// 缓冲区不足
	private static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;
	// 密钥类型错误
	private static final int SAR_KEYINFOTYPEERR = 0x0A000021;
	// 无事件错误
	private static final int SAR_NOT_EVENTERR = 0x0A000022;
	// 设备已移除
	private static final int SAR_DEVICE_REMOVED = 0x0A000023;
	// PIN 错误
	private static final int SAR_PIN_INCORRECT = 0x0A000024;
	// PIN 已锁死
	private static final int SAR_PIN_LOCKED = 0x0A000025;
	// PIN 无效
	private static final int SAR_PIN_INVALID = 0x0A000026;
	// PIN 长度错误
	private static final int SAR_PIN_LEN_RANGE = 0x0A000027;

	// 用户已经登录
	private static final int SAR_USER_ALREADY_LOGGED_IN = 0x0A000028;
	// 没有初始化用户口令
	private static final int SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029;
	// PIN 类型错误
	private static final int SAR_USER_TYPE_INVALID = 0x0A00002A;
	// 应用名称无效
	private static final int SAR_APPLICATION_NAME_INVALID = 0x0A00002B;
	// 应用已经存在
	private static final int SAR_APPLICATION_EXISTS = 0x0A00002C;

	// 用户没有登录
	private static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;
	// 应用不存在
	private static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;
	// 文件已经存在
	private static final int SAR_FILE_ALREADY_EXIST = 0x0A00002F;
	// 空间不足
	private static final int SAR_NO_ROOM = 0x0A000030;
	// 文件不存在
	private static final int SAR_FILE_NOT_EXIST = 0x0A000031;
	// 已达到最大可管理容器数
	private static final int SAR_REACH_MAX_CONTAINER_COUNT = 0x0A000032;

	// RSA 签名错误
	private static final int SAR_RSA_SIGN_ERR = 0x0A000033;
	// RSA 验证签名错误
	private static final int SAR_RSA_VERIFY_SIGN_ERR = 0x0A000034;
	// RSA 验证签名失败
	private static final int SAR_RSA_VERIFY_SIGN_FAILD = 0x0A000035;
	// 产生 ECC 密钥错误
	private static final int SAR_GEN_ECC_KEY_ERR = 0x0A000036;
	// ECC 密钥模长错误
	private static final int SAR_ECC_MODULUS_LEN_ERR = 0x0A000037;
	// ECC 加密错误
	private static final int SAR_ECC_ENC_ERR = 0x0A000038;
	// ECC 解密错误
	private static final int SAR_ECC_DEC_ERR = 0x0A000039;
	// ECC 签名错误
	private static final int SAR_ECC_SIGN_ERR = 0x0A00003A;
	// ECC 验签错误
	private static final int SAR_ECC_VERIFY_SIGN_ERR = 0x0A00003B;
	// ECC 验签失败
	private static final int SAR_ECC_VERIFY_SIGN_FAILD = 0x0A00003C;
	// 产生 SM2 密钥错误
	private static final int SAR_GEN_SM2_KEY_ERR = 0x0A00003D;
	// SM2 密钥模长错误
	private static final int SAR_SM2_MODULUS_LEN_ERR = 0x0A00003E;
	// SM2 加密错误
	private static final int SAR_SM2_ENC_ERR = 0x0A00003F;
	// SM2 解密错误
	private static final int SAR_SM2_DEC_ERR = 0x0A000040;

	// mac 报文校验错误
	private static final int SAR_MAC_ERR = 0x0A000041;

	// 加密数据错误
	private static final int SAR_ENCRYPT_ERR = 0x0A000042;

	// 无许可权限
	private static final int SAR_NOT_PERMISSION = 0x0A000043;

	// 设备不存在
	private static final int SAR_DEVICE_NOTFOUND = 0x0A000050;
	// 设备未发生变化
	private static final int SAR_DEVICE_NORMAL = 0x0A000051;
	// 设备发生变化
	private static final int SAR_DEVICE_CHANGED = 0x0A000052;

	/**
	 * Stored as a String, unlike the int codes held by the constants and handled by
	 * transferSOFResultVo.
	 */
	private String resultCode;
	private String resultDesc;

	/**
	 * Private, so instances can be created only from inside this class.
	 */
	private SoResultConstant(String resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * Builds the result from the input code and the current ResultCodeConstant values, keeps no
	 * state of its own, and returns a new object on each call. For example, 0x0A000024
	 * (SAR_PIN_INCORRECT) yields code 0x0B00002C with "用户PIN验证失败", and 0x0A000025 (SAR_PIN_LOCKED)
	 * yields 0x0B00002D with "用户PIN已锁定".
	 */
	public static MKeyResultVo transferSOFResultVo(int soResultCode) {
		MKeyResultVo mkeyResult = new MKeyResultVo();
		// Starts from the unknown-error pair. The default branch assigns the same pair, so any
		// code not listed in the switch ends as 0x0B000001.
		int resultCode = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
		String resultDesc = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc();
		// Matches by exact int value, so a code that differs from a case label in any bit, such as
		// SAR_FAIL 0x0A000001, falls through to default.
		switch (soResultCode) {
			case SoResultConstant.SAR_OK:
				// Input 0 maps to output 0, because both code families use 0 for success.
				resultCode = ResultCodeConstant.SAR_OK.getResultCode();
				resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
				break;
			case SoResultConstant.SAR_PIN_LOCKED:
				//PIN已锁定
				resultCode = ResultCodeConstant.SAR_PIN_LOCKED.getResultCode();
				resultDesc = ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc();
				break;
			case SoResultConstant.SAR_PIN_INCORRECT:
				//PIN验证失败
				resultCode = ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode();
				resultDesc = ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc();
				break;
			default:
				resultCode = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
				resultDesc = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc();
				// Logs the unmapped input in decimal, because string concatenation of an int uses
				// base 10. For example, SAR_FAIL 0x0A000001 appears as 167772161.
				LogUtil.log("transferSOFResultVo", "SO 错误码转换成接口错误码 "+soResultCode);
				break;
		}
		// These values were read from the enum during this call, so any change made earlier
		// through the ResultCodeConstant setters is reflected in the returned object.
		mkeyResult.setResultCode(resultCode);
		mkeyResult.setResultDesc(resultDesc);
		return mkeyResult;
	}

}
