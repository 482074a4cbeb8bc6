/*
 * Defines the interface-level result codes. Each constant pairs an int code in the 0x0B00xxxx
 * range (0 for success) with a Chinese description. Callers read both values through the getters,
 * as SoResultConstant.transferSOFResultVo does when it fills an MKeyResultVo. Each constant is a
 * single instance shared across the JVM, so the setters change what every later reader of that
 * constant sees.
 */
package com.renlelio.mshield.sof.constant;

public enum ResultCodeConstant {
	//成功错误码
	SAR_OK(0x00000000, "成功"),
	//未知错误码
	SAR_UNKNOWN_ERR(0x0B000001, "未知错误"),
	//不支持服务错误码
	SAR_NOT_SUPPORT_YET_ERR(0x0B000002, "不支持的服务"),
	//算法类型错误错误码
	SAR_ALGO_TYPE_ERR(0x0B000004, "算法类型错误"),
	//未初始化
	SAR_NOT_INITIALIZE(0x0B000005, "未初始化"),
	//输入数据长度错误
	SAR_IN_DATA_LEN_ERR(0x0B000008, "输入数据长度错误"),
	//输入数据错误
	SAR_IN_DATA_ERR(0x0B000009, "输入数据错误"),
	//对称加密失败
	SAR_SYM_ENC_FAILED(0x0B00000A,"对称加密失败"),
	//对称解密失败
	SAR_SYM_DEC_FAILED(0x0B00000B,"对称解密失败"),
	//非对称加密失败
	SAR_ASYM_ENC_FAILED(0x0B00000C,"非对称加密失败"),
	//非对称解密失败
	SAR_ASYM_DEC_FAILED(0x0B00000D,"非对称解密失败"),
	//密钥未发现
	SAR_KEY_NOT_FOUNT(0x0B000010, "密钥未发现"),
	//证书不存在
	SAR_CERT_NOT_FOUNT(0x0B000011, "证书不存在"),
	//证书未申请
	SAR_CERT_NOT_EXIST(0x0B00001a,"证书未申请"),
	//证书申请失败
	SAR_CERT_APPLY_FAILED(0x0B00001b,"证书申请失败"),
	//证书更新失败
	SAR_CERT_UPDATE_FAILED(0x0B00001c,"证书更新失败"),
	//保存证书失败
	SAR_CERT_SAVE_FAILED(0x0B000021,"保存证书失败"),
	//证书导出失败
	SAR_CERT_EXPORT_FAILED(0x0B000024,"证书导出失败"),
	//获取证书基本信息项失败
	SAR_CERT_INFO_GET_FAILED(0x0B000025,"获取证书基本信息项失败"),
	//获取证书扩展信息项失败
	SAR_CERT_EXT_INFO_GET_FAILED(0x0B000027,"获取证书扩展信息项失败"),
	//签名失败
	SAR_SIGNATURE_FAILED(0x0B000031,"签名失败"),
	//签名验证失败
	SAR_SIGNATURE_VERIFY_FAILED(0x0B000032,"签名验证失败"),
	//会话密钥长度错误
	SAR_SESSION_KEY_LEN_ERR(0x0B000035,"会话密钥长度错误"),
	//封装P7数字信封失败
	SAR_ENV_FAILED(0x0B000037,"封装P7数字信封失败"),
	//解析P7数字信封失败
	SAR_DIS_ENV_FAILED(0x0B000038,"解析P7数字信封失败"),
	//解析P7签名值失败
	SAR_ANAL_P7_SIGNATURE_FAILED(0x0B000039,"解析P7签名值失败"),
	//用户取消操作
	SAR_USER_CANCEL_OPERATION(0x0B000048,"用户取消操作"),
	//用户PIN修改失败
	SAR_PIN_MODIFY_FAILED(0x0B000056,"用户PIN修改失败"),
	//用户PIN解锁失败
	SAR_PIN_UNLOCK_FAILED(0x0B000057,"用户PIN解锁失败"),
	//移动软密码设备不存在
	SAR_MKEY_NOT_EXISTS(0x0B000040,"移动软密码设备不存在"),
	//移动软密码设备已停用
	SAR_MKEY_LOCKED(0x0B00002e,"移动软密码设备已停用"),
	//移动软密码设备已注销
	SAR_MKEY_REVOKED(0x0B00002f,"移动软密码设备已注销"),
	//应用不存在
	SAR_APPLICATION_NAME_NOT_EXISTS(0x0B00003C,"应用不存在"),
	//应用已停用
	SAR_APPLICATION_NAME_STOP(0x0B00003a,"应用已停用"),
	//应用已注销
	SAR_APPLICATION_NAME_CANLL(0x0B00003b,"应用已注销"),
	//证书已冻结
	SAR_CERT_LOCKED(0x0B000029,"证书已冻结"),
	//证书已吊销
	SAR_CERT_REVOKED(0x0B00002a,"证书已吊销"),
	//证书已过期
	SAR_CERT_EXPIRED(0x0B000028,"证书已过期"),
	//证书未激活
	SAR_CERT_NOT_ACTIVATE(0x0B000030,"证书未激活"),
	//用户PIN验证失败
	SAR_PIN_VERIFY_FAILED(0x0B00002C,"用户PIN验证失败"),
	//用户PIN已锁定
	SAR_PIN_LOCKED(0x0B00002D,"用户PIN已锁定"),
	//CSR生成失败
	SAR_CSR_GEN_FAILED(0x0b000018,"CSR生成失败"),
	//用户不存在
	SAR_BUSI_ACCOUNT_NOT_EXISTS(0x0B00004C,"用户不存在"),
	//网络参数错误
	SAR_NET_PARAM_ERROR(0x0B00004D,"网络参数错误"),
	//网络操作错误
	SAR_NET_OPR_ERROR(0x0B00004E,"网络操作错误"),
	//网络返回容器不存在
	SAR_NET_CON_NOT_EXIST_ERROR(0x0B00004F,"网络返回容器不存在"),
	//网络校验证书HMAC失败
	SAR_NET_CHECK_CERT_HMAC_ERROR(0x0B000050,"网络校验证书HMAC失败"),
	//用户已停用
	SAR_NET_USER_STATUS_ERROR(0x0B000051,"用户已停用"),
	//网络验签失败
	SAR_NET_VERIFY_ERROR(0x0B000052,"网络验签失败"),
	//网络验PIN失败
	SAR_NET_VERIFY_PIN_ERROR(0x0B000053,"网络验PIN失败"),
	//license检验失败
	SAR_NET_VERIFY_LISENSE_ERROR(0x0B000054,"license检验失败"),
	//网络返回系统异常
	SAR_NET_SYSTEM_ERROR(0x0B000055,"网络返回系统异常"),
	//获取核心操作句柄失败
	SAR_GET_HANDLE_ERROR(0x0B000056,"获取核心操作句柄失败"),
    //未添加白名单
	NET_NO_WHITE_LIST(0x0B000060,"未添加白名单"),

	//获取的PIN为空
	SAR_PIN_IS_NULL(0x0B000057,"获取的PIN为空"),
    //获取容器类型失败
	SAR_GET_CON_TYPE(0x0B000058,"获取容器类型失败"),
    //导出公钥失败
	SAR_PUBLIC_EXPORT_FAILED(0x0B000059,"导出公钥失败"),
	//未知数据定义
	SAR_SERVICE_ERROR(0x0B000060,"未知数据定义");

	/**
	 * Runs once per constant when the enum class initializes, taking its arguments from that
	 * constant's declaration. For example, SAR_PIN_LOCKED stores 0x0B00002D and "用户PIN已锁定".
	 */
	private ResultCodeConstant(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	/**
	 * This field is not final, so setResultCode can replace it. Because the enum constant is
	 * shared, that change is global.
	 */
	private int resultCode;

	private String resultDesc;

	/**
	 * Returns the numeric code, such as 0 for SAR_OK or 0x0B000001 for SAR_UNKNOWN_ERR, which is
	 * the pair transferSOFResultVo falls back to for unmapped input.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	/**
	 * Overwrites the code on the shared constant. From then on, every getResultCode call on that
	 * constant returns the new value, including the calls inside transferSOFResultVo.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Has the same shared-state effect as setResultCode, but for the description text.
	 */
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
