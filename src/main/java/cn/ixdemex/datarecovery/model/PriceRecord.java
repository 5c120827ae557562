/*
 * Plain mutable holder for a price, a count and an enabled flag.
 */
package cn.ixdemex.datarecovery.model;

public class PriceRecord {
    public double price;
    public int count;
    public boolean enabled;
}
