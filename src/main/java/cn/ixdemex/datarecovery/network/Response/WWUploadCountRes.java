/*
 * Extends WWBaseRes with a data object about one user: two free and two remaining counters, VIP
 * type, end date and renewal details, and profile values such as mobile, birthday, sex, nickname,
 * avatar url, user code and registration note.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWUploadCountRes extends WWBaseRes {
    public Response data;


    public class Response implements Serializable{
        // 免费次数
        public int freeCount;
        public int freeCount2;
        // 用户VIP状态
        public int vipType;

        public int remainCount;
        public int remainCount2;
        /** 是否可续费,0不可续1可续 */
        public int isContinueVip;
        //手机号码
        public String mobile;

        public String birthday;


        /** 连续有效的商品ID */
        public String continueGoodId;

        /** VIP过期日期 */
        public String vipEndTime;
        /** 性别 */
        public int sex;
        /** 昵称 */
        public String nickName;

        // 用户头像URL
        public String userHeader;
        // 用户编号
        public String userCode;
        // 注册留言
        public String userCommit;
    }
}
