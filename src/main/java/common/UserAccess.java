package common;

/**
 * The access the signed-in user has to another user's address book
 * (accessType & 0xF: 1 read, 2 full; 128 adds the private contacts).
 */
public class UserAccess {
    public int userCode;
    public int accessType;
    public String userName;

    public UserAccess(int userCode, int accessType, String userName) {
        this.userCode = userCode;
        this.accessType = accessType;
        this.userName = userName;
    }
}
