package test2.milk.com.myapplication;

/**
 * One row of an order on return: the item and its quantity.
 */
public class t_orderonreturn {
    public short item;
    public byte qty;
}
