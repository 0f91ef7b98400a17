/*
 * Names the keys of the router's shared channels. Each constant selects one BehaviorSubject from
 * getSubjectByKey and one slot in the object store read and written by getObjectByKey and
 * setObjectByKey.
 */
package com.baijiayun.groupclassui.global;

/**
 * Enum constants are the hash map keys in the router, so each new constant gives a separate
 * channel. Removing or renaming a constant affects every caller that uses it.
 */
public enum EventKey {
    HelpWindow,
    SettingWindow,
    CloseDialog,
    ReEnterDialog,
    DisplayChat,
    DisplayEyeCare,
    DisplayUserList,
    ForbidHandsUp,
    DisplayWindowGroupManage,

    DisplayWindowAllDissolve,
    UngroupSelectedList,
    JoiningGroupList,
    GroupDissolveAllEnable,

    BgSingleTapConfirmed,
    SelectModeEnable,
    DrawLineModeEnable,
    GraphMenuEnable,
    GraphDrawEnable,
    LaserDrawEnable,
    GraphBitmapEnable,
    BitmapShapeSelected,
    BitmapShapeLayerSwitch,
    BitmapShapeScale,
    DrawTextEnable,
    BitmapShapeErase,
    BitmapShapeList,
    CoursewareManageEnable,

    DrawTextSizeEnable,

    CoursewarePreview,
    CoursewarePreviewPageChangeReq,
    CoursewarePreviewPageChangeRes,
    ToolBox,
    OpenBrowserWindow,
    CloseBrowserDialog,
    NetworkTipsDialog,
    GroupManageLayout,
    CoursewareDocumentDeleteConfirm,
    CoursewareH5DocumentDeleteConfirm,
    CouresewareBitmapShapeConfirm,
    OpenSystemFile,

    UploadStaticPPTPath,
    UploadAnimPPTPath,
    DrawTextSend,
    DrawWidthChange,
    CustomGraphWidthChange,
    GraphEraseMode,
    DrawColorChange,
    DrawColorBgChange,
    CachePaintColorMap,
    IsChangedPaintColor,
    DrawTextSizeChange,

    SwitchFullScreenCourseware,

    SwitchMaximumCourseware,
    SetMaximumWindowOn,
    SetMaximumWindowOff,
    ClosePPTWindow,
    RepositionPPTWindow,
    PPTWindowBringToFront,
    CloseVideoWindow,
    ResetToolbarStatus,

    MoveVideoWindow,
    StickVideoWindow,

    SyncPlayerView,
    PlayerViewAdd,
    PlayerViewRemove,
    PlayerViewReposition,
    PlayerViewStick,

    SetFullScreenWindowOn,
    SetFullScreenWindowOff,
    ReEnterRoomSuccess,
    ChatMessageReceived,
    AllowMediaPermissions,
    ShowVideoMenu,
    HideVideoMenu,
    RepositionVideoMenu,

    // loadingView
    AllDocViewList,
    AllPlayerViewList,
    AllSnippetViewList,
    LaserLayerFullScreen,
    ShowAward,
    ShowAwardTransfer,

    /**
     * ReminderBlackboardPage, ReminderMessage and ReminderErrorMessage are the only keys whose
     * subjects RouterImpl.clear keeps, so their subscribers and last values survive a clear.
     */
    ReminderBlackboardPage,
    ReminderMessage,
    ReminderErrorMessage,
    ClearToolbarWindow,
    KickOutConfirm,
    LocalAVState,

    DesktopShare,


    // 有状态 widget 使用 Sbb 被动通信代理
    SbbOpenWindow,
    SbbCloseAllLocalWindow,
    SbbShowToolBarWindow,
    SbbAddWindow,
    SbbCloseWindow,
    SbbRepositionWindow,
    SbbBringToFront,
    SbbShowName,

    NetWorkLossRateNotify,
    Responder,
    ResponderRecord,
    TeacherTimerWindow,
    StudentTimerWindow,
    TeacherAnswererWindow,
    StudentAnswererWindow,

    LaserShowState,
    /**
     * ExpressionReportingImpl pushes the report url on this key's subject when progress reaches
     * status 1. Being a BehaviorSubject, the subject replays that url to anyone who subscribes
     * later.
     */
    OpenExpressionRaportActivity,
    CloseExpressionRaportActivity,
    CloseQuizDialog,
    EditTextShape,

    Action2Award,
}
