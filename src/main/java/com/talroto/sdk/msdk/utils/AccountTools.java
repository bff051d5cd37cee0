/*
 * Persists the SDK's remembered login accounts as a single encoded JSON file on external storage,
 * under a hidden directory with one subdirectory per app package. Reads go from
 * getAccountsFromFile to getAccountsFromFileBase, which joins the file's lines and decodes the
 * whole text with SDKUtils keyed by accountDir. stringToUserList then parses that text and decodes
 * each password on its own. Adding and deleting run the reverse way: build the new list, serialize
 * it with userListToString (which encodes each password), encode the whole string again and
 * overwrite the file. getAccountsFromFile, addAccountToFile and delAccountFromFile stop early
 * without WRITE_EXTERNAL_STORAGE.
 */
package com.talroto.sdk.msdk.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.easypermissions.EasyPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountTools {
    /**
     * game_id is appended to the file name, so the account file is named "wk.config.100".
     */
    private final String game_id = "100";

    //账号存放路径
    private final String accountDir = ".com.wk.sdk.datas";
    //文件名称
    private final String accountFile = "wk.config";
    //文件名称和游戏ID
    private final String sjoysAccountName = accountFile + "." + game_id;
    /**
     * The constructor's context, used for permission checks and for the SDKUtils instances that
     * encode and decode passwords; other methods use their own context argument for paths.
     */
    private Context mContext;

    public AccountTools(Context c) {
        mContext = c;
    }


    /**
     * Builds <external root>/<accountDir>/<package name> one level at a time, because mkdir
     * creates only the last directory. The path is returned whether or not mkdir succeeded.
     */
    private String  getAccountDir(Context context) {
        String pkgName = context.getPackageName();

        File rootDir = new File(getSDPath(context)+File.separator  + accountDir);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File dir = new File(getSDPath(context) + File.separator + accountDir + File.separator + pkgName);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return (getSDPath(context) + File.separator + accountDir+ File.separator + pkgName);
    }

    /**
     * Returns the absolute path of the external storage root only when its state is MEDIA_MOUNTED,
     * otherwise null.
     */
    public String getSDPath(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
            try {
                if (!sdDir.exists() || sdDir.isDirectory()) {
                    sdDir.mkdirs();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            return sdDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Creates the file empty if it is absent, so the later exists() checks fail only when creation
     * failed. Creation errors are printed and the File is returned anyway.
     */
    public File getAccountFile(Context context, String accountFileName) {
        File queryFile = new File(getAccountDir(context) + File.separator + accountFileName);
        try {
            if (!queryFile.exists()) {
                queryFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return queryFile;
    }

    /**
     * A null result means either that the permission is missing or that the base method found no
     * readable file or content; callers cannot tell which.
     */
    public List<UserInfoBean> getAccountsFromFile(Context context) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.w("getAccountsFromFile hasWRITE_EXTERNAL_STORAGE:true");
            return getAccountsFromFileBase(getAccountFileName(context), context);
        }
        LogUtil.w("getAccountsFromFile hasWRITE_EXTERNAL_STORAGE:false");
        return null;
    }
    /**
     * Returns null when the file is missing or empty. It returns an empty list if decoding throws,
     * and null if stringToUserList cannot parse the decoded text.
     */
    public List<UserInfoBean> getAccountsFromFileBase(String accountFileName, Context context) {

        File queryFile = getAccountFile(context, accountFileName);
        if (queryFile.exists() == false) {
            return null;
        }
        BufferedReader reader = null;
        String line = "";
        String query="";
        try {
            reader = new BufferedReader(new FileReader(queryFile));

            // Lines are joined without separators, so the stored encoded text must not depend on
            // line breaks.
            while ((line = reader.readLine()) != null) {
                query += line;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        if (query.equals("")) {
            return null;
        }
        List<UserInfoBean> queryResult = new ArrayList<>();
        try {
            // There are two decoding layers: the whole text uses the accountDir key, and each pwd
            // uses accountFileName inside stringToUserList.
            query = new SDKUtils(context).decodeCommon(query, accountDir);
            queryResult = stringToUserList(query, accountFileName);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return queryResult;
    }

    /**
     * 添加账号到本地
     */
    public void addAccountToFile(Context context, UserInfoBean uinfo) {
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.w("getAccountsFromFile hasWRITE_EXTERNAL_STORAGE:false");
            return;
        }
        // When nothing could be read, the new list holds only uinfo; otherwise the loaded list is
        // updated in place.
        List<UserInfoBean> accountsFromFile = getAccountsFromFile(context);
        List<UserInfoBean> userBeans = new ArrayList<>();
        if (accountsFromFile == null) {
            userBeans.add(uinfo);
        } else {
            userBeans = accountsFromFile;
            boolean isSave = false;
            // Matches on uname without breaking, so every entry with that name is updated. An
            // empty new password keeps the stored one, while vname is always overwritten.
            for (int i = 0; i < userBeans.size(); i++) {
                // Stored entries must have a non-null uname, since equals is called on it.
                if (userBeans.get(i).getUname().equals(uinfo.getUname())) {
                    isSave = true;
                    if (!TextUtils.isEmpty(uinfo.getPwd())) {
                        userBeans.get(i).setPwd(uinfo.getPwd());
                    }
                    userBeans.get(i).setVname(uinfo.getVname());
                }
            }
            // Unknown usernames are appended, so the file keeps accounts in the order they were
            // first added.
            if (!isSave) {
                userBeans.add(uinfo);
            }
        }
        FileWriter writer = null;
        try {
            File userFlie = getAccountFile(context, getAccountFileName(context));
            if (userFlie.exists() == false) {
                return;
            }
            // append=false truncates the file, so it holds only the latest serialized list.
            writer = new FileWriter(userFlie.getAbsolutePath(), false);

            String resultToFile = userListToString(userBeans);
            // This outer encoding with accountDir mirrors the decodeCommon call in
            // getAccountsFromFileBase.
            resultToFile = new SDKUtils(context).encodeCommon(resultToFile, accountDir);
            writer.write(resultToFile);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void delAccountFromFile(Context context, String accountToDel) {
        List<UserInfoBean> beans = getAccountsFromFile(context);

        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.w("getAccountsFromFile hasWRITE_EXTERNAL_STORAGE:false");
            return;
        }

        if (beans == null) {
            return;
        }
        // Copies every entry except those whose uname equals accountToDel, so all duplicates of
        // that name are removed.
        List<UserInfoBean> dest_list = new ArrayList<>();
        for (UserInfoBean bean : beans) {
            if (!bean.getUname().equals(accountToDel)) {
                dest_list.add(bean);
            }
        }
        FileWriter writer = null;
        try {
            File userFlie = getAccountFile(context, getAccountFileName(context));
            if (userFlie.exists()) {
                String resultToFile = userListToString(dest_list);
                writer = new FileWriter(userFlie.getAbsolutePath(), false);
                resultToFile = new SDKUtils(context).encodeCommon(resultToFile, accountDir);
                writer.write(resultToFile);
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"user":[{"uname","vname","pwd"},...]}, with key used to decode each pwd. Any
     * missing field or parse error discards the whole list and returns null, never a partial
     * result.
     */
    public List<UserInfoBean> stringToUserList(String json, String key) {
        JSONObject result = null;
        try {
            result = new JSONObject(json);
            List<UserInfoBean> lists = new ArrayList<>();
            JSONArray user_info = result.getJSONArray("user");
            for (int i = 0; i < user_info.length(); i++) {
                JSONObject object = user_info.getJSONObject(i);
                UserInfoBean set_bean = new UserInfoBean();
                set_bean.setUname(object.getString("uname"));
                set_bean.setVname(object.getString("vname"));
                set_bean.setPwd(new SDKUtils(mContext).decodeCommon(object.getString("pwd"), key));
                lists.add(set_bean);
            }
            return lists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or empty list. Each pwd is encoded with getAccountFileName, the same
     * key the read path passes to stringToUserList.
     */
    public String userListToString(List<UserInfoBean> user_lists) {
        try {
            if (user_lists != null && user_lists.size() > 0) {
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < user_lists.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("uname", user_lists.get(i).getUname());
                    object.put("vname", user_lists.get(i).getVname());
                    object.put("pwd", new SDKUtils(mContext).encodeCommon(user_lists.get(i).getPwd(), getAccountFileName(mContext)));
                    array.put(object);
                }
                result.put("user", array);
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 删除账号文件
     */
    public void cleanAccountNormal(Context context) {
        // getAccountFile creates the file if it is absent, so the exists check here passes unless
        // creation failed; the file is then deleted.
        File userFlie = getAccountFile(context, getAccountFileName(context));
        if (userFlie.exists() == false) {
            return;
        }
        userFlie.delete();
    }

    /**
     * 返回账号文件名称
     * */
    private String getAccountFileName(Context context) {
        // Ignores the context and always returns the same game-specific name.
        return sjoysAccountName;
    }
}
