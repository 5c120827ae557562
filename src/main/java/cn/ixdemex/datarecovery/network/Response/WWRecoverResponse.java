/*
 * Reply whose data holds the list of function entries, each an id and a name. Readers reach it
 * through data.functionHideItems and must allow for data being null.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;
import java.util.List;

public class WWRecoverResponse extends WWBaseRes {

    public Fun data;

    public class Fun implements Serializable{
        public List<FunctionHideItem> functionHideItems;
    }

    /**
     * Declared beside Fun, not inside it; both need an enclosing WWRecoverResponse instance.
     */
    public class FunctionHideItem implements Serializable{
        public int functionId;
        public String functionName;
    }

}
