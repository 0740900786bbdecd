/*
 * Holds one loader per app and caches chat groups and their members by group id. load posts the
 * token and group id, parses the reply, stores the group and its member list together under the
 * object's lock and then runs the callback. The getters read under the same lock. Each call to
 * load sends a new request and replaces earlier data for that id. A reply without ret 0 or a group
 * object, or a failed request, leaves the cache unchanged and never runs the callback.
 */
package com.lanririo.guimi.task;

import android.content.Context;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.processor.impl.BaseProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.GroupMemberInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * Chat groups and their members by group id, loaded from the server and kept in memory.
 */
public class GroupLoader extends BaseProcessor {
    private static GroupLoader instance;
    /**
     * Both maps are guarded by this object's monitor and always change together for a given id.
     */
    private final Map<String, GroupInfo> groups = new HashMap<>();
    private final Map<String, List<GroupMemberInfo>> members = new HashMap<>();

    private GroupLoader(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance, built on the
     * application context.
     */
    public static synchronized GroupLoader getInstance() {
        if (instance == null) {
            instance = new GroupLoader(GuimiApplication.getInstance());
        }
        return instance;
    }

    /**
     * The group if loaded, else null.
     */
    public synchronized GroupInfo getGroup(String groupId) {
        return groups.get(groupId);
    }

    /**
     * The members if loaded, else an empty list.
     */
    public synchronized List<GroupMemberInfo> getMembers(String groupId) {
        List<GroupMemberInfo> list = members.get(groupId);
        // Returns a copy either way, so callers may change the list without touching the cache.
        return list == null ? new ArrayList<GroupMemberInfo>() : new ArrayList<>(list);
    }

    /**
     * Loads (again) the group and its members; onLoaded runs on the main thread when they are in.
     */
    public void load(final String groupId, final Runnable onLoaded) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        params.put("group_id", groupId);
        post(Define.apiBaseUrl + "api/v1/group/info", params, new NativeJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject result = response.optJSONObject("result");
                // A missing ret reads as -1, so it counts as a failure. Nothing is stored and
                // onLoaded does not run.
                if (response.optInt("ret", -1) != 0 || result == null || result.optJSONObject("group") == null) {
                    return;
                }
                List<GroupMemberInfo> list = new ArrayList<>();
                JSONArray array = result.optJSONArray("members");
                // A missing members array gives an empty list, which still replaces any list
                // loaded earlier.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(GroupMemberInfo.parse(array.optJSONObject(i)));
                }
                // Both puts share one lock, so a reader never sees a new group next to old
                // members.
                synchronized (GroupLoader.this) {
                    groups.put(groupId, GroupInfo.parse(result.optJSONObject("group")));
                    members.put(groupId, list);
                }
                // Runs outside the lock, so the callback can call getGroup or getMembers without
                // contention.
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        });
    }
}
