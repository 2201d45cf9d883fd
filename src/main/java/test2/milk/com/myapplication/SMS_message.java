package test2.milk.com.myapplication;

/**
 * One SMS to send: the number, the text and the name it is addressed to.
 */
public class SMS_message {
    public String Number = "";
    public String Message = "";
    public String Address = "";
}
