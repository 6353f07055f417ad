/*
 * Keeps one process-wide holder for the signed-in user, created lazily under the class lock.
 * getUser and setUser synchronize on that one instance, so swapping the stored User reference is
 * atomic; the User's own fields are not guarded.
 */
package com.sylato.manager;

/**
 * 当前登录用户
 */
public class UserManager {

    private static UserManager mManager;
    private User mUser;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (mManager == null) {
            mManager = new UserManager();
        }
        return mManager;
    }

    /** 当前用户；未登录（或已 setUser(null)）时为一个未登录的空用户，不会为 null */
    public synchronized User getUser() {
        if (mUser == null) {
            mUser = new User();
        }
        return mUser;
    }

    public synchronized void setUser(User user) {
        mUser = user;
    }

    public static class User {
        private String userName = "";
        private String userPassword = "";
        private boolean login = false;

        public boolean isLogin() {
            return login;
        }

        public void logout() {
            // Clears the password but keeps the user name, so the name is still there after
            // logout.
            login = false;
            userPassword = "";
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPassword() {
            return userPassword;
        }
    }
}
