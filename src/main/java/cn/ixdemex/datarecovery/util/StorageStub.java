/*
 * Empty class with no fields or methods.
 */
package cn.ixdemex.datarecovery.util;

public class StorageStub {
}
