/*
 * Keeps user accounts in a map that is loaded once from the passfile and written back in full
 * after each change. getAuth lazily builds one shared instance. The constructor reads lines of id,
 * stored password hash and role separated by single spaces, and skips lines with fewer than three
 * fields. login hashes the given password with SecurityUtil.MD5 and compares it with the stored
 * value. addUser, delUser and updateUser lock the shared instance, change the map, then call sync
 * to rewrite the file.
 */
package com.prirolia.ha.util;

import com.prirolia.ha.entity.other.User;
import com.ralravo.util.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Auth {

    /**
     * Resolved once at class load; if GetParam returns null, new File throws NullPointerException,
     * which the constructor's catch logs, leaving the map empty.
     */
    private static String passfile = GetParam.getPath("passfile");
    private HashMap<String, User> users = new HashMap<String, User>();
    private static Auth auth = null;

    /**
     * Synchronized so that two threads calling at once cannot each build their own instance.
     */
    public static synchronized Auth getAuth() {
        if (auth == null) {
            auth = new Auth();
        }
        return auth;
    }

    public Auth() {
        try {
            File f = new File(passfile);
            BufferedReader br = new BufferedReader(new FileReader(f));
            String tmp = "";
            while ((tmp = br.readLine()) != null) {
                // Splits on single spaces, so a double space yields an empty field: "bob  h 1"
                // gives id bob, an empty password and role h.
                String[] userRecord = tmp.split(" ");
                try {
                    User user = new User(userRecord[0]);
                    user.setPasswd(userRecord[1]);
                    user.setRole(userRecord[2]);
                    // Keyed by getId; a later line with the same id replaces the earlier record.
                    users.put(user.getId(), user);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    System.out.println("passfile syntax error :" + tmp);
                    ex.printStackTrace();
                }
            }

            br.close();
        } catch (Exception ex) {
            System.out.println("error reading passfile :" + ex.getMessage());
        }
    }

    public List<User> getUsers() {
        // Returns a new list, so changing it leaves the map alone; the order follows HashMap
        // iteration and is unspecified.
        return new ArrayList<User>(users.values());
    }

    /**
     * @param name
     * @return true：该用户名称可以使用 false:不可以使用该用户名
     */
    public boolean checkname(String name) {
        // Exact, case-sensitive lookup; true means no user holds the name yet.
        if (users.get(name) != null) {
            return false;
        } else {
            return true;
        }
    }

    public int getUserRole(String name) {
        User user = users.get(name);
        if (user == null)
            throw new RuntimeException("no such user :" + name);
        try {
            // The role is stored as text; a non-numeric role such as "admin" yields 0 instead of
            // an error.
            int i = Integer.parseInt(user.getRole());
            return i;
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getMd5pwd(String name) {
        User user = users.get(name);
        if (user == null)
            throw new RuntimeException("no such user :" + name);
        return user.getPasswd();
    }

    public String login(String name, String passwd) {
        if (name == null || passwd == null) {
            return null;
        }

        User user = users.get(name);
        if (user == null) {
            return null;
        }
        // The stored string must match the MD5 output exactly, including letter case and format,
        // or login fails.
        String md5pwd = SecurityUtil.MD5(passwd);
        if (user.getPasswd().equals(md5pwd)) {
            // Success returns the role string and every failure returns null, so callers tell the
            // cases apart by null.
            return user.getRole();
        } else {
            return null;
        }
    }

    public boolean addUser(String name, String md5pwd, String role) {

        // Locking the shared instance serializes this change with delUser, updateUser and the file
        // write in sync.
        synchronized (getAuth()) {
            if (users.get(name) != null) // user exist!
                return false;

            User user = new User(name);
            user.setPasswd(md5pwd);
            user.setRole(role);
            users.put(user.getId(), user);
            // Returns sync's result; the user stays in the map even when the write fails, so false
            // means the map and the file differ.
            return sync(); // 同步用户文件
        }

    }

    public void delUser(String name) {
        synchronized (getAuth()) {
            // Removing an absent name changes nothing in the map, but the file is still rewritten.
            users.remove(name);
            sync();
        }
    }

    public void updateUser(String name, String md5pwd) {

        synchronized (getAuth()) {
            if (users.get(name) == null) // user not exist!
                throw new RuntimeException("user not exist!");
            // 创建新用户对象
            User newUser = new User(name);
            newUser.setPasswd(md5pwd);
            // Carries the old role over through getUserRole, which turns a non-numeric role into
            // 0; for example, "admin" is stored back as "0".
            newUser.setRole(getUserRole(name) + "");// 没有改角色，用的以前的
            // 放入map集合
            users.put(name, newUser);
            // 同步文件
            sync();
        }
    }

    // 重新写到文件（调用方已持有 getAuth() 的锁）
    private boolean sync() {

        // Builds the whole file in memory first, one "id hash role" line per user ended with the
        // platform line separator, which is the format the constructor reads back.
        String spr = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        Iterator<User> itr = users.values().iterator();
        while (itr.hasNext()) {
            User user = itr.next();
            sb.append(user.getId());
            sb.append(" ");
            sb.append(user.getPasswd());
            sb.append(" ");
            sb.append(user.getRole());
            sb.append(spr);
        }

        // Opening FileWriter truncates the existing file before anything is written; any exception
        // is logged and reported as false.
        try (FileWriter writer = new FileWriter(passfile)) {
            synchronized (auth) {
                String s = sb.toString();
                writer.write(s);
                writer.flush();
                writer.close();
            }

            return true;
        } catch (Exception ex) {
            System.out.println("Error to sync pass file :" + ex.getMessage());
            return false;
        }
    }

}
