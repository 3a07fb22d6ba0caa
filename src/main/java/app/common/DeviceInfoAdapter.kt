/*
 * Turns collected fingerprint data into a DeviceInfo protobuf message and returns its serialized
 * bytes. encodeDeviceInfo delegates to buildDeviceInfo, which copies each known key from the main
 * map onto a typed field and copies the propery and sys maps whole. A key missing from main, or a
 * number that fails to parse, leaves that field unset instead of throwing. The buvidLocal argument
 * is the one value taken from outside the data.
 */
package app.common

object DeviceInfoAdapter {
    fun encodeDeviceInfo(buvidLocal: String, data: FingerprintData): ByteArray {
        return buildDeviceInfo(buvidLocal, data).toByteArray()
    }

    private fun buildDeviceInfo(
        buvidLocal: String,
        data: FingerprintData
    ): DeviceInfoProto.DeviceInfo {
        val builder = DeviceInfoProto.DeviceInfo.newBuilder()
        val main = data.main

        fun getMainString(key: String): String? = main[key]
        // Numeric keys go through toIntOrNull or toLongOrNull, so a stored value such as "12a"
        // becomes null and the matching field, like root or camcnt, is skipped.
        fun getMainInt(key: String): Int? = main[key]?.toIntOrNull()
        fun getMainLong(key: String): Long? = main[key]?.toLongOrNull()

        getMainString("sdkver")?.let { builder.setSdkver(it) }
        getMainString("app_id")?.let { builder.setAppId(it) }
        getMainString("app_version")?.let { builder.setAppVersion(it) }
        getMainString("app_version_code")?.let { builder.setAppVersionCode(it) }
        getMainString("mid")?.let { builder.setMid(it) }
        getMainString("chid")?.let { builder.setChid(it) }
        // fts and t are read as Long; a non-numeric timestamp leaves the field unset.
        getMainLong("fts")?.let { builder.setFts(it) }
        // Unlike every other field, this one comes from the argument and is set unconditionally.
        builder.setBuvidLocal(buvidLocal)
        getMainInt("first")?.let { builder.setFirst(it) }
        getMainString("guid")?.let { builder.setGuid(it) }
        getMainLong("t")?.let { builder.setT(it) }
        getMainString("uid")?.let { builder.setUid(it) }

        getMainString("os")?.let { builder.setOs(it) }
        getMainString("osver")?.let { builder.setOsver(it) }
        getMainString("brand")?.let { builder.setBrand(it) }
        getMainString("model")?.let { builder.setModel(it) }
        getMainString("band")?.let { builder.setBand(it) }

        // Both side maps are merged entry by entry with no key filtering.
        builder.putAllProp(data.propery)
        builder.putAllSys(data.sys)

        getMainString("apps")?.let { builder.setApps(it) }
        getMainString("emu")?.let { builder.setEmu(it) }
        getMainLong("boot")?.let { builder.setBoot(it) }
        getMainString("adid")?.let { builder.setAdid(it) }
        getMainString("proc")?.let { builder.setProc(it) }
        getMainString("files")?.let { builder.setFiles(it) }
        getMainString("axposed")?.let { builder.setAxposed(it) }
        getMainString("maps")?.let { builder.setMaps(it) }
        getMainString("virtual")?.let { builder.setVirtual(it) }
        getMainString("virtualproc")?.let { builder.setVirtualproc(it) }
        getMainInt("root")?.let { builder.setRoot(it) }
        getMainString("btmac")?.let { builder.setBtmac(it) }
        getMainInt("camcnt")?.let { builder.setCamcnt(it) }
        getMainString("campx")?.let { builder.setCampx(it) }
        getMainString("camzoom")?.let { builder.setCamzoom(it) }
        getMainString("camlight")?.let { builder.setCamlight(it) }
        getMainString("cpuModel")?.let { builder.setCpuModel(it) }
        getMainInt("cpuCount")?.let { builder.setCpuCount(it) }
        getMainLong("cpuFreq")?.let { builder.setCpuFreq(it) }
        getMainString("cpuVendor")?.let { builder.setCpuVendor(it) }
        getMainLong("mem")?.let { builder.setMem(it) }
        getMainLong("totalSpace")?.let { builder.setTotalSpace(it) }
        getMainString("network")?.let { builder.setNetwork(it) }
        getMainString("net")?.let { builder.setNet(it) }
        getMainString("oid")?.let { builder.setOid(it) }
        getMainString("sim")?.let { builder.setSim(it) }
        getMainString("mac")?.let { builder.setMac(it) }
        getMainString("imei")?.let { builder.setImei(it) }
        getMainString("cell")?.let { builder.setCell(it) }
        getMainString("imsi")?.let { builder.setImsi(it) }
        getMainString("iccid")?.let { builder.setIccid(it) }
        getMainString("screen")?.let { builder.setScreen(it) }
        getMainInt("brightness")?.let { builder.setBrightness(it) }
        getMainString("sensor")?.let { builder.setSensor(it) }
        // An empty string is not null, so the empty defaults from AdvertisingParams still reach
        // these setters and the fields are set to "".
        getMainString("gadid")?.let { builder.setGadid(it) }
        getMainString("glimit")?.let { builder.setGlimit(it) }
        // OAID 相关字段
        getMainString("oaid")?.let { builder.setOaid(it) }
        getMainString("udid")?.let { builder.setUdid(it) }
        getMainString("vaid")?.let { builder.setVaid(it) }
        getMainString("aaid")?.let { builder.setAaid(it) }

        // Fields never set keep the protobuf defaults in the built message.
        return builder.build()
    }
}
