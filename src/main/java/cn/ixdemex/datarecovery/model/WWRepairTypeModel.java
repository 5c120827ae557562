package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

/**
 * Public mutable fields; every field type must stay Serializable.
 */
public class WWRepairTypeModel implements Serializable {

    public String type;
    public boolean isCheck;
    public int repairType;
}
