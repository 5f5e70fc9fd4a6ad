/*
 * Defines a checked exception that carries an integer status code, an optional integer detail
 * value and a message text. The constructors that take only codes build the text through
 * errnum2str. errnum2str maps known codes to fixed Chinese text, turns codes from 1101 to 1199
 * into a generic network message, and otherwise asks the shared SecurityEngineExceptionData table.
 * That table only yields text after its init method has loaded entries, so until then unknown
 * codes fall back to a generic "发生错误" string.
 */
package com.velrolor;

/**
 * <p>封装安全引擎产生的异常错误代码和错误信息</p>
 * @see GlobalSecurityEngine
 *
 */
public class SecurityEngineException extends Exception {
    /**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Error code given to the constructor; stays 0 when the no-argument constructor is used.
	 */
	protected int m_status;

    /**
     * Text returned by getMessage, either mapped from the code or passed in by the caller; null
     * after the no-argument constructor.
     */
    protected String m_message;

    /**
     * Extra integer detail, set only by the (int, int) constructor and 0 otherwise.
     */
    protected int m_errdata;

    /**
     * Turns a code into display text by testing a chain of fixed codes, then a numeric range, then
     * the external table. Most fixed entries start with the code itself, so -3001 yields "-3001
     * VPNService初始化失败". The result is never null here unless the table lookup returns null.
     */
    protected String errnum2str(int errnum) {
        String tmp;
        // Branches are tested top to bottom and the first equal code wins, so a new branch placed
        // below an existing one for the same code is never reached.
        if ( errnum == -3001 ) {
            tmp = "-3001 VPNService初始化失败";
        } else if ( errnum == -3002 ) {
            tmp = "-3002 隧道建立存在异常";
        } else if ( errnum == -3003 ) {
            tmp = "-3003 IP地址解析错误";
        } else if ( errnum == -3004 ) {
            tmp = "-3004 VPN路由配置失败";
        } else if ( errnum == -3005 ) {
            tmp = "-3005 设备异常,请重启";
        } else if ( errnum == -3006 ) {
            tmp = "-3006 设备关闭错误";
        } else if ( errnum == -3007 ) {
        	tmp = "-3007 请先调用GlobalSecurityEngine类中的initSecurityEngine接口";
        } else if( errnum == -2001) {
            tmp = "-2001 找不到指定的设备";
        } else if( errnum == -2002 ) {
            tmp = "-2002 找不到指定的标识";
        } else if( errnum == -2003 ) {
            tmp = "-2003 找不到指定的引擎";
        } else if( errnum == -2004 ) {
            tmp = "-2004 必须先登录";
        } else if( errnum == -2005 ) {
            tmp = "-2005 必须使用设备中的用户先进行登录";
        } else if( errnum == -2006 ) {
            tmp = "-2006 设备已经打开，不允许进行此项操作";
        } else if( errnum == -2007 ) {
            tmp = "-2007 不能够对登录的设备进行此项操作";
        } else if( errnum == -2008 ) {
            tmp = "-2008 错误的编码";
        } else if( errnum == -2009 ) {
            tmp = "-2009 传入的参数为空";
        } else if( errnum == -2010 ) {
            tmp = "-2010 缓冲区不能为空";
        } else if( errnum == -2011 ) {
            tmp = "-2011 输入的密码长度不正确";
        } else if( errnum == -2012 ) {
            tmp = "-2012 当前平台不支持此操作";
        } else if( errnum == -2014 ) {
            tmp = "-2014 当前模式下不支持此操作";
        } else if( errnum == -2015 ) {
            tmp = "-2015 使用之前必须使用 InitSecurityEngine 进行初始化, 仅在SYMBIAN中";
        } else if( errnum == -2016 ) {
        	tmp = "-2016 产品试用时间已过";
        } else if( errnum == -2017 ) {
        	tmp = "-2017 本地时间与服务器时间相差超过一天，请更改本地时间";
        } else if( errnum == -2018 ) {
        	tmp = "-2018 不支持指定的用途";
        } else if( errnum == -2019) {
            tmp = "-2019 未设置应用的ID，对于公网的私钥，您必须设置此值。";
        } else if( errnum == -2020) {
            tmp = "-2020 应用程序的类型设置错误";
        } else if (errnum == -2021) {
            tmp = "-2021 没有相应的数据";
        
        } else if( errnum == -1234 ) {
            tmp = "-1234 参数错误";
        } else if( errnum == -24 ) {
            tmp = "-24 设备操作失败";
        } else if( errnum == -93 || errnum == -49) {
        	// Two codes share one text, and the code is concatenated in, so -49 gives "-49 密码错误".
        	tmp = errnum + " 密码错误";
        } else if( errnum == 10 ) {
            tmp = "10 安全应用的Id非法";
        } else if( errnum == 11 ) {
            tmp = "11 安全应用的密码错误";
        } else if( errnum == 12 ) {
            tmp = "12 enterpriseId或enterprisePassword错误";
        } else if( errnum == 13 ) {
            tmp = "13 transactionId错误";
        } else if( errnum == 20 ) {
            tmp = "20 用户不存在";
        } else if( errnum == 21 ) {
            tmp = "21 用户已存在";
        } else if( errnum == 22 ) {
            tmp = "22 用户密码错误";
        } else if( errnum == 23 ) {
            tmp = "23 密钥有效期错误";
        } else if( errnum == 24 ) {
            tmp = "24 密钥用途非法";
        } else if( errnum == 25 ) {
            tmp = "25 密钥生成错误";
        } else if( errnum == 26 ) {
            tmp = "26 用户已被禁用";
        } else if( errnum == 27 ) {
            tmp = "27 设置用户状态失败";
        } else if( errnum == 28 ) {
            tmp = "28 获取系统参数失败";
        } else if( errnum == 29 ) {
            tmp = "29 密钥可生产次数非法";
        } else if( errnum == 33 ) {
            tmp = "33 用户未经验证";
        } else if( errnum == 34 ) {
            tmp = "34 用户私钥已过期";
        } else if( errnum == 35 ) {
            tmp = "35 服务器端未设置随机数或SESSION已经过期";
        } else if( errnum == 36 ) {
            tmp = "36 服务器端取得签名属性失败";
        } else if( errnum == 37 ) {
            tmp = "37 服务器端检查签名数据失败";
        } else if( errnum == 38 ) {
            tmp = "38 服务器验证签名数据失败";
        } else if( errnum == 39 ) {
            tmp = "39 操作员不存在";
        } else if( errnum == 40 ) {
            tmp = "40 操作员状态不合法";
        } else if( errnum == 41 ) {
            tmp = "41 此平台已经取消此WEBSERVICE";
        } else if( errnum == 60 ) {
            tmp = "60 非法手机号码标识";
        } else if( errnum == 61 ) {
            tmp = "61 未获取手机验证码";
        } else if( errnum == 62 ) {
            tmp = "62 手机验证码错误";
        } else if( errnum == 63 ) {
            tmp = "63 私钥可下载次数为零";
        } else if( errnum == 64 ) {
            tmp = "64 非法的私钥标识";
        } else if( errnum == 65 ) {
            tmp = "65 手机标识已验证成功,请收取验证码,并下载私钥";
        } else if( errnum == 66 ) {
            tmp = "66 私钥已挂失";
        } else if( errnum == 67 ) {
            tmp = "67 非法私钥下载介质";
        } else if( errnum == 68 ) {
            tmp = "68 设备序列号不合法或为空";
        } else if( errnum == 86 ) {
            tmp = "86 密码超过指定的错误次数，将被锁定十分钟";
        } else if( errnum == 107 ) {
            tmp = "107 连接被拒绝";
        } else if( errnum == -501 ) {
            tmp = "-501 密钥设备已满";
        } else if( errnum == 1004 ) {
            tmp = "1004 SOAP接口协议出错";
        } else if( errnum == -36 ) {
            tmp = "-36 恢复数据错误，找不到指定的文件。";
        } else if( errnum == -100) {
            tmp = "-100 Could not load system library";
        } else if(errnum == -101) {
            tmp = "-101 调用远程服务失败";
        } else if(errnum == -102) {
            tmp = "-102 无效的远程调用返回值";
        } else if(errnum == -103) {
            tmp = "-103 安全服务不可用";
        } else if(errnum == 10049) {
            tmp = "10049 请求的地址无效";
        } else if(errnum == 10035) {
            tmp = "10035 无法立即完成一个非阻挡性套接字操作";
        } else if(errnum == 11165) {
            tmp = "11165 套接字操作尝试一个无法连接的主机";
        } else if(errnum == 1007) {
            tmp = "1007 InternetConnect错误,请查看手机网络设置";
        } else if(errnum == -55) {
            tmp = "-55 私钥不正确，请重新选择私钥进行登录";
        } else if(errnum == 1215) {
            tmp = "1215 网络不通，请检查网络连接";
        } else if(errnum == 1201) {
            tmp = "1201 网络不通，请检查网络连接";
        } else if(errnum == -512) {
            tmp = "-512 请检查SD卡是否被占用";
        } else if(errnum == 1008) {
            tmp = "1008 连接超时，请检查网络。";
        } else if(errnum == 11135) {
            tmp = "11135 无法立即完成一个非阻挡性套接字操作！";
        } else if(errnum == -2000) {
        	tmp = "-2000 网络连接失败！";
        } else if(errnum == -2018) {
        	tmp = "-2018 不支持指定产品!";
        } else if(errnum == 1214) {
            tmp = "1214 网络不通，请检查网络连接";
        } else if(errnum == 1204) {
            tmp = "1204 网络不通，请检查网络连接";
        } else if(errnum == 1001) {
            tmp = "1001 网络不通，请检查网络连接";
        } else if(errnum == -2013) {
            tmp = "-2013 请初始化设备";
        } else if(errnum == -2014) {
            tmp = "-2014 私钥获取失败";
        } else if(errnum == -6) {
            tmp = "-6 快过期";
        } else if(errnum == -2017) {
        	tmp = "-2017 本地时间与服务器时间相差超过一天";
        } else if(errnum == -7) {
        	tmp = "-7 已经过期";
        } else if (errnum > 1100 && errnum < 1200) {
            tmp = "网络不给力，详细原因：" + errnum;
        } else {
            // Codes with no fixed text are looked up in the singleton table, which returns an
            // empty string when it has no entries or no match.
            tmp = SecurityEngineExceptionData.getInstance().getChineseDesc
                    (errnum);
            // An empty lookup result is replaced so the message always names the code. For
            // example, 999 with no table entry gives "发生错误 : 999".
            if (tmp.length() <= 0) {
                tmp = "发生错误 : " + errnum;
            }
        }
        return tmp;
    }

    /**
     * Leaves status and detail at 0 and the message at null.
     */
    public SecurityEngineException() {
        super();
    }

    public SecurityEngineException(int iStatus) {
        m_status = iStatus;
        // The detail value is set to 0 explicitly, matching the field default.
        m_message = errnum2str(m_status);
        m_errdata = 0;
    }

    /**
     * Uses the caller's text verbatim and skips the code lookup; the detail value keeps its
     * default of 0.
     */
    public SecurityEngineException(int iStatus, String sMessage) {
        m_status = iStatus;
        m_message = sMessage;
    }

    /**
     * Same lookup as the single-code constructor, but also keeps the caller's detail value.
     */
    public SecurityEngineException(int iStatus, int iErrData) {
        m_status = iStatus;
        m_errdata = iErrData;
        m_message = errnum2str(m_status);
    }

    public int getStatus() {
        return m_status;
    }

    public int getErrdata() {
        return m_errdata;
    }

    @Override
    public String getMessage() {
        return m_message;
    }
}
