/*
 * Extends BaseImageRes with a data object holding a status, a message and a list of Mdfs entries,
 * each giving an image path, a task number, a state string, a code and further url and size
 * strings.
 */
package cn.ixdemex.datarecovery.network.Response;

import cn.ixdemex.datarecovery.network.Response.base.BaseImageRes;

import java.io.Serializable;
import java.util.List;

public class WWQueryRes extends BaseImageRes {
    public QueryRes data;

    public class QueryRes implements Serializable{
        public List<Mdfs> mdfs;

        public String msg;

        public int status;

    }
    /**
     * Declared beside QueryRes rather than inside it, yet still non-static, so each Mdfs is tied
     * to an enclosing WWQueryRes.
     */
    public class Mdfs implements Serializable{
        // 图片路径
        public String mdf;
        // 任务号
        public int task;
        // 状态
        public String state;

        public String icon_url;
        public int code;
        // 上传原图路径
        public String src_url;
        public String res_size;
        public String wmk_url;
    }
}
