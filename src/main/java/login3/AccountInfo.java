/*
 * Login-step record holding an account name and token, plus an integer account type set after
 * construction.
 */
package login3;

public class AccountInfo extends BaseLoginInfo{
    public String account;
    public String token;


    public int accountType;

    public AccountInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }


    public AccountInfo() {
    }

}
