/*
 * Declares the contract for a media player engine. It groups integer constants into parameter IDs,
 * error codes, open flags and event message codes. Its methods cover setup and teardown, opening a
 * URL, playback control, position, streams and volume, binding an Android Surface, and registering
 * a listener. The BBPLAY_PID_ IDs go with SetParam/GetParam, the BBPPLAY_OPEN_ bits go with Open's
 * nFlag, and the onEventListener callback reports events as int codes.
 */
package com.bilibili.bbplayer.Engine;

import android.content.Context;
import android.view.Surface;

public interface bbpBasePlayer {
	
	/**
	 * Interface fields are implicitly public static final compile-time constants, so they are
	 * inlined into callers; changing a value has no effect on classes compiled against the old one
	 * until they are recompiled.
	 */
	int BBPLAY_PID_USER_ID = 0x11000001;
	int BBPLAY_PID_USER_UUID = 0x11000002;
	int BBPLAY_PID_APP_VERSION = 0x11000003;
	int BBPLAY_PID_APP_TYPE = 0x11000004;
	int BBPLAY_PID_VIDEO_UUID = 0x11000005;

	int BBPLAY_PID_Log_Level = 0x11000011;
	int BBPLAY_PID_Playback_Loop = 0x11000012;
	int BBPLAY_PID_PlayBuff_MaxTime = 0x11000013;
	int BBPLAY_PID_PlayBuff_MinTime = 0x11000014;
	int BBPLAY_PID_Socket_ConnectTimeout = 0x11000015;
	int BBPLAY_PID_Socket_ReadTimeout = 0x11000016;
	int BBPLAY_PID_HTTP_HeadReferer = 0x11000017;
	int BBPLAY_PID_HTTP_HeadUserAgent = 0x11000018;
	int BBPLAY_PID_DNS_SERVER = 0x11000019;
	int BBPLAY_PID_DNS_DETECT = 0x1100001A;
	int BBPLAY_PID_NET_CHANGED = 0x1100001B;
	
	int BBPLAY_PID_Seek_Mode = 0x11000031;
	int BBPLAY_PID_START_POS = 0x11000032;
	int BBPLAY_PID_SUSPEND = 0x11000035;
	int BBPLAY_PID_RESUME = 0x11000036;

	int BBPLAY_PID_Clock_OffTime = 0x11000051;
	int BBPLAY_PID_Speed = 0x11000052;
	int BBPLAY_PID_Stretch = 0x11000053;

	
    int BBPLAY_PID_VideoRatio = 0x11000041;
    int BBPLAY_PID_Zoom_Video = 0x11000042;
    int BBPLAY_PID_AspectRatio = 0x11000043;
    int BBPLAY_PID_Disable_Video = 0x11000044;
    int BBPLAY_PID_BG_COLOR = 0x11000045;
    int BBPLAY_PID_VideoSize_Done = 0x11000046;
    int BBPLAY_PID_Video_Thumb = 0x11000048;
	int BBPLAY_PID_MP4_PRELOAD = 0x11000061;

    int BBPLAY_PID_StreamNum = 0x11000071;
    int BBPLAY_PID_StreamPlay = 0x11000072;
    int BBPLAY_PID_AudioTrackNum = 0x11000073;
    int BBPLAY_PID_AudioTrackPlay = 0x11000074;
    int BBPLAY_PID_VideoTrackNum = 0x11000075;
    int BBPLAY_PID_VideoTrackPlay = 0x11000076;
    int BBPLAY_PID_StreamInfo = 0x11000077;
	/**
	 * Unlike the other parameter IDs, which stay within 0x110000xx, this one sets an extra bit:
	 * 0x11001001.
	 */
	int BBPLAY_PID_Audio_Volume = 0x11001001;
	
	int BBPLAY_PID_Cache_Path = 0x11000080;
	int BBPLAY_PID_Cache_Num = 0x11000081;
	int BBPLAY_PID_Cache_URL = 0x11000088;
	
	int BBPLAY_PID_Thumb_Time = 0x11000091;
	int BBPLAY_PID_Thumb_Width = 0x11000092;
	int BBPLAY_PID_Thumb_Height = 0x11000093;
	int BBPLAY_PID_Thumb_StartPos = 0x11000094;
	int BBPLAY_PID_Thumb_EndPos = 0x11000095;
	
	int BBPLAY_PID_Filter_Type = 0x11000098;
	int BBPLAY_PID_Filter_Param = 0x11000099;

	/**
	 * Every error code has the top bit set, so as a Java int each is negative (0x80000001 is
	 * -2147483647), and a result below zero matches any of them.
	 */
	int BBP_ERR_FAILED = 0x80000001;
	int BBP_ERR_MEMORY = 0x80000002;
	int BBP_ERR_IMPLEMENT = 0x80000003;
	int BBP_ERR_ARG = 0x80000004;
	int BBP_ERR_TIMEOUT = 0x80000005;
	int BBP_ERR_STATUS = 0x80000008;
	int BBP_ERR_PARAMID = 0x80000009;
	int BBP_ERR_UNSUPPORT = 0x8000000B;
	int BBP_ERR_FORCECLOSE = 0x8000000C;
	int BBP_ERR_FORMAT = 0x8000000D;
	int BBP_ERR_IO_FAILED = 0x80000010;

	/**
	 * The network codes count up from the base 0x81200000: 0x81200001 for socket creation through
	 * 0x8120000A.
	 */
	int BBP_ERR_IO_HTTP = 0x81200000;
	int BBP_ERR_SOCKET_CREATE = 0x81200001;
	int BBP_ERR_CANNOT_CONNECT = 0x81200002;
	int BBP_ERR_ServerTerminated = 0x81200003;
	int BBP_ERR_NTAbnormallDisconneted = 0x81200004;
	int BBP_ERR_ServerStreamEOF = 0x81200005;
	int BBP_ERR_ServerDataError = 0x81200006;
	int BBP_ERR_DNSFailed = 0x81200007;
	int BBP_ERR_Disconnected = 0x81200008;
	int BBP_ERR_BadDescriptor = 0x81200009;
	int BBP_ERR_HTTP_EOS = 0x8120000A;

	/**
	 * The parser codes step by 0x00100000 from 0x82000000 (MP4 0x82100000, FLV 0x82200000, up to
	 * DASH 0x82500000), which leaves the low 20 bits clear in each.
	 */
	int BBP_ERR_PARSER_BASE = 0x82000000;
	int BBP_ERR_PARSER_MP4 = 0x82100000;
	int BBP_ERR_PARSER_FLV = 0x82200000;
	int BBP_ERR_PARSER_TS = 0x82300000;
	int BBP_ERR_PARSER_M3U8 = 0x82400000;
	int BBP_ERR_PARSER_DASH = 0x82500000;
	
	/**
	 * Each open flag is a separate single bit, so flags combine with |; for example VIDDEC_HW |
	 * AUDDEC_HW gives 0x30000000. GET_THUMB is 0x80000000, the sign bit, so a flag word containing
	 * it is negative and must be tested with & rather than a comparison.
	 */
	int BBPPLAY_OPEN_VIDDEC_HW = 0x10000000;
	int BBPPLAY_OPEN_AUDDEC_HW = 0x20000000;
	int BBPPLAY_OPEN_MEM_SOURCE = 0x8000000;
	int BBPPLAY_OPEN_SAME_SOURCE = 0x1000000;
	int BBPPLAY_OPEN_SAME_VIDEO = 0x2000000;
	int BBPPLAY_OPEN_SAVE_FILE = 0x4000000;
	int BBPPLAY_OPEN_GET_THUMB = 0x80000000;

	/**
	 * Message codes reuse the numbers of parameter IDs; for example this one and
	 * BBPLAY_PID_USER_ID are both 0x11000001. A bare int only has meaning once it is known whether
	 * it goes to SetParam or arrives in onEvent.
	 */
	int BBP_MSG_HTTP_CONNECT_START = 0x11000001;
	int BBP_MSG_HTTP_CONNECT_FAILED = 0x11000002;
	int BBP_MSG_HTTP_CONNECT_SUCESS = 0x11000003;
	int BBP_MSG_HTTP_DNS_START = 0x11000004;
	int BBP_MSG_HTTP_DNS_GET_CACHE = 0x11000005;
	int BBP_MSG_HTTP_DNS_GET_IPADDR = 0x11000006;
	int BBP_MSG_HTTP_GET_HEADDATA = 0x11000010;
	int BBP_MSG_HTTP_REDIRECT = 0x11000012;
	int BBP_MSG_HTTP_DISCONNECT_START = 0x11000021;
	int BBP_MSG_HTTP_DISCONNECT_DONE = 0x11000022;
	int BBP_MSG_HTTP_RETURN_CODE = 0x11000023;
	int BBP_MSG_HTTP_DOWNLOAD_SPEED = 0x11000030;
	int BBP_MSG_HTTP_DISCONNECTED = 0x11000050;
	int BBP_MSG_HTTP_RECONNECT_FAILED = 0x11000051;
	int BBP_MSG_HTTP_RECONNECT_SUCESS = 0x11000052;
	int BBP_MSG_HTTP_DOWNLOAD_FINISH = 0x11000060;
	int BBP_MSG_HTTP_DOWNLOAD_PERCENT = 0x11000061;
	int BBP_MSG_HTTP_CONTENT_SIZE = 0x11000062;
	int BBP_MSG_HTTP_BUFFER_SIZE = 0x11000063;
	int BBP_MSG_HTTP_CONTENT_TYPE = 0x11000064;
	int BBP_MSG_HTTP_SEND_BYTE = 0x11000065;

	/**
	 * The second byte separates the connection groups: 0x1100 for HTTP, 0x1101 for RTMP and 0x1102
	 * for IO.
	 */
	int BBP_MSG_RTMP_CONNECT_START = 0x11010001;
	int BBP_MSG_RTMP_CONNECT_FAILED = 0x11010002;
	int BBP_MSG_RTMP_CONNECT_SUCESS = 0x11010003;
	int BBP_MSG_RTMP_DOWNLOAD_SPEED = 0x11010004;
	int BBP_MSG_RTMP_METADATA = 0x11010006;
	int BBP_MSG_RTMP_DISCONNECTED = 0x11010007;
	int BBP_MSG_RTMP_RECONNECT_FAILED = 0x11010008;
	int BBP_MSG_RTMP_RECONNECT_SUCESS = 0x11010009;

	int BBP_MSG_IO_FIRST_BYTE_DONE = 0x11020001;
	int BBP_MSG_IO_HANDSHAKE_START = 0x11020003;
	int BBP_MSG_IO_HANDSHAKE_FAILED = 0x11020004;
	int BBP_MSG_IO_HANDSHAKE_SUCESS = 0x11020005;

	int BBP_MSG_PARSER_M3U8_ERROR = 0x12000010;
	int BBP_MSG_PARSER_FLV_ERROR = 0x12000020;
	int BBP_MSG_PARSER_MP4_ERROR = 0x12000030;

	int BBP_MSG_VIDEO_HWDEC_FAILED = 0x14000001;

	/**
	 * The SNKA and SNKV groups (0x151... and 0x152...) share the low suffixes 01, 03 and 04, and
	 * only SNKV adds 05.
	 */
	int BBP_MSG_SNKA_FIRST_FRAME = 0x15100001;
	int BBP_MSG_SNKA_NEW_FORMAT = 0x15100003;
	int BBP_MSG_SNKA_RENDER = 0x15100004;

	int BBP_MSG_SNKV_FIRST_FRAME = 0x15200001;
	int BBP_MSG_SNKV_NEW_FORMAT = 0x15200003;
	int BBP_MSG_SNKV_RENDER = 0x15200004;
	int BBP_MSG_SNKV_ROTATE = 0x15200005;

	int BBP_MSG_PLAY_OPEN_DONE = 0x16000001;
	int BBP_MSG_PLAY_OPEN_FAILED = 0x16000002;
	int BBP_MSG_PLAY_SEEK_DONE = 0x16000005;
	int BBP_MSG_PLAY_SEEK_FAILED = 0x16000006;
	int BBP_MSG_PLAY_COMPLETE = 0x16000007;
	int BBP_MSG_PLAY_STATUS = 0x16000008;
	int BBP_MSG_PLAY_DURATION = 0x16000009;
	int BBP_MSG_PLAY_RUN = 0x1600000C;
	int BBP_MSG_PLAY_PAUSE = 0x1600000D;
	int BBP_MSG_PLAY_STOP = 0x1600000E;
	int BBP_MSG_PLAY_POS = 0x1600000F;
	int BBP_MSG_PLAY_GET_THUMB = 0x16000012;
	int BBP_MSG_PLAY_GET_VIDEO = 0x16000013;
	int BBP_MSG_THUMB_OPEN_FAILED = 0x16000014;
	int BBP_MSG_THUMB_COMPLETE = 0x16000015;
	int BBP_MSG_PLAY_CACHE_DONE = 0x16000021;
	int BBP_MSG_PLAY_CACHE_FAILED = 0x16000022;

	int BBP_MSG_BUFF_VBUFFTIME = 0x18000001;
	int BBP_MSG_BUFF_ABUFFTIME = 0x18000002;
	int BBP_MSG_BUFF_GOPTIME = 0x18000003;
	int BBP_MSG_BUFF_VFPS = 0x18000004;
	int BBP_MSG_BUFF_AFPS = 0x18000005;
	int BBP_MSG_BUFF_VBITRATE = 0x18000006;
	int BBP_MSG_BUFF_ABITRATE = 0x18000007;
	int BBP_MSG_BUFF_NEWSTREAM = 0x18000014;
	int BBP_MSG_BUFF_START_BUFFERING = 0x18000016;
	int BBP_MSG_BUFF_END_BUFFERING = 0x18000017;

	/**
	 * A nested interface in an interface is implicitly public and static, so it can be implemented
	 * without any player instance.
	 */
	interface onEventListener {
		int onEvent(int msg, int ext1, int ext2, Object obj);
		int OnRevData(byte[] pAIP, int nStreamID, int nTimeStamp);
	}

	int Init(Context hApp, int nFlag);
	void Uninit();

	int GetVolume();
	void SetVolume(int nVol);
	
	/**
	 * SetParam carries both a long and an Object, so one signature serves numeric and
	 * object-valued parameters. nFlag is passed alongside the ID in both SetParam and GetParam.
	 */
	int SetParam(int nID, int nFlag, long vArg1l, Object vArg2o);
	int GetParam(int nID, int nFlag, Object pArg);

	/**
	 * startPos is a long, matching GetPos and GetDuration, while SetPos returns an int status.
	 */
	int Open(String strUrl, int nFlag, long startPos);
	void Stop();
	void Pause();
	void Play();
	int SetPos(long nPos);

	long GetDuration();
	long GetPos();

	int GetStreamNum();
	int GetStreamPlay();
	int SetStreamPlay(int nStreamID);

	/**
	 * cx and cy are passed together with the Surface, so the surface and its size are set in one
	 * call.
	 */
	void SetView(Surface view, int cx, int cy);
	int GetVideoWidth();
	int GetVideoHeight();

	void setEventListener(bbpBasePlayer.onEventListener pListener);

	int GetStreamBitrate(int nStreamID);

}
