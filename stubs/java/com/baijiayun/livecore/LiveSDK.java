// Stand-in for the room SDK's entry point: enters a room from a small room registry (stubs/rooms.json).
package com.baijiayun.livecore;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPPartnerConfig;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * {@link #enterRoom} answers synchronously, on the calling thread, before it returns. The registry is a
 * JSON file {"rooms":[{secretCode, title, userType, templateType, classStarted, blackboardPages,
 * packetLossRateLevel, whiteboardBackgroundUrl, defaultWhiteBoard, documents:[DocModel...]}]}, read on each
 * entry from the System property "rooms.data" if set, else "stubs/rooms.json" under the working directory.
 */
public class LiveSDK {
    public static final String ROOMS_DATA_PROPERTY = "rooms.data";
    public static final String DEFAULT_ROOMS_DATA = "stubs/rooms.json";

    public static String customEnvironmentPrefix;
    public static LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;

    public interface EnterRoomListener {
        void onSuccess(LiveRoom room);

        void onError(String msg);
    }

    public static void enterRoom(Context context, String code, String name, String avatar, EnterRoomListener listener) {
        if (TextUtils.isEmpty(code)) {
            listener.onError("房间码不能为空");
            return;
        }
        LiveRoom room;
        try {
            RoomData data = findRoom(code);
            room = data == null ? null : data.toLiveRoom();
        } catch (Exception e) {
            // Unreadable registry or a bad value in it (e.g. an unknown userType).
            listener.onError("房间信息读取失败");
            return;
        }
        if (room == null) {
            listener.onError("房间不存在");
            return;
        }
        listener.onSuccess(room);
    }

    private static RoomData findRoom(String code) throws Exception {
        String path = System.getProperty(ROOMS_DATA_PROPERTY, DEFAULT_ROOMS_DATA);
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            Registry registry = new Gson().fromJson(reader, Registry.class);
            if (registry == null || registry.rooms == null) {
                return null;
            }
            for (RoomData room : registry.rooms) {
                if (code.equals(room.secretCode)) {
                    return room;
                }
            }
            return null;
        }
    }

    private static class Registry {
        List<RoomData> rooms;
    }

    private static class RoomData {
        String secretCode;
        String title;
        String userType;
        String templateType;
        boolean classStarted;
        int blackboardPages;
        List<Integer> packetLossRateLevel;
        String whiteboardBackgroundUrl;
        Boolean defaultWhiteBoard;
        List<LPDocListViewModel.DocModel> documents;

        LiveRoom toLiveRoom() {
            LiveRoom room = new LiveRoom();
            room.setRoomTitle(title == null ? "" : title);
            LPConstants.LPUserType type = userType == null ? LPConstants.LPUserType.Student
                    : LPConstants.LPUserType.valueOf(userType);
            room.setCurrentUser(new LPUserModel(type));
            if (templateType != null) {
                room.setSmallClassTemplateType(LPConstants.SmallClassTemplateType.valueOf(templateType));
            }
            room.setClassStarted(classStarted);
            LPPartnerConfig config = new LPPartnerConfig();
            if (blackboardPages > 0) {
                config.liveBlackboardPages = blackboardPages;
            }
            if (packetLossRateLevel != null && packetLossRateLevel.size() >= 3) {
                config.packetLossRate.packetLossRateLevel = packetLossRateLevel;
            }
            room.setPartnerConfig(config);
            room.setWhiteboardBackgroundUrl(whiteboardBackgroundUrl);
            room.setIsDefaultWhiteBoard(defaultWhiteBoard == null || defaultWhiteBoard);
            if (documents != null) {
                room.getDocListVM().setDocList(documents);
            }
            return room;
        }
    }
}
