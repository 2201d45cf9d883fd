package test2.milk.com.myapplication;

/**
 * The round's extended company record (tag 103).
 */
public class t_round2 {
    public String telephone2 = "";
    public String DDaccountname = "";
    public String accountname = "";
    public String sortcode = "";
    public String accountno = "";
    public String bank = "";
}
