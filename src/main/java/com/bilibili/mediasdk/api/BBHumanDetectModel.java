/*
 * Gathers the model file paths for the human, animal and sticker detectors and the optional extra
 * model groups, and checks that they are complete before use. The constructor stores each part and
 * hands every non-null part the same BBModelLoadListener, so any part can report load results
 * using the integer flags defined on that listener. isValid then walks the parts in a fixed order.
 * The ST parts and VersaModelPath must each be present with non-empty paths. BaiduFaceModel,
 * BaiduDlModels and BaiduDefaultConfig may be missing or incomplete because their isNecessary
 * returns false, in which case only a warning is logged.
 */
package com.bilibili.mediasdk.api;

import android.text.TextUtils;

import tv.danmaku.android.log.BLog;

public class BBHumanDetectModel {
    /**
     * The parts are public and mutable, and isValid reads them when called. A part assigned here
     * after construction does not receive modelLoadListener, because only the constructor passes
     * it on.
     */
    public BBHumanDetectModel.STHumanDetectModel STHumanDetectModel;
    public BBHumanDetectModel.STAnimalAttributeModel STAnimalAttributeModel;
    public BBHumanDetectModel.STStickerModel STStickerModel;

    public BaiduFaceModel baiduFaceModel;
    public BaiduDlModels baiduDlModels;
    public BaiduDefaultConfig baiduDefaultConfig;

    public VersaModelPath versaModelPath;

    /**
     * This is the same listener the constructor gave each non-null part. It may be null, since
     * nothing checks it.
     */
    public BBModelLoadListener modelLoadListener;



    /**
     * Any argument may be null. A null part is stored as null and skipped when the listener is
     * passed on, leaving isValid to decide whether that absence is allowed.
     */
    public BBHumanDetectModel(STHumanDetectModel STHumanDetectModel,
                              STAnimalAttributeModel STAnimalAttributeModel,
                              STStickerModel STStickerModel,
                              BaiduFaceModel baiduFaceModel,
                              BaiduDlModels baiduDlModels,
                              BaiduDefaultConfig baiduDefaultConfig,
                              VersaModelPath versaModelPath,
                              BBModelLoadListener listener) {
        this.STHumanDetectModel = STHumanDetectModel;
        if (this.STHumanDetectModel != null) {
            this.STHumanDetectModel.setModelLoadListener(listener);
        }
        this.STAnimalAttributeModel = STAnimalAttributeModel;
        if (this.STAnimalAttributeModel != null) {
            this.STAnimalAttributeModel.setModelLoadListener(listener);
        }
        this.STStickerModel = STStickerModel;
        if (this.STStickerModel != null) {
            this.STStickerModel.setModelLoadListener(listener);
        }

        this.baiduFaceModel = baiduFaceModel;
        if (this.baiduFaceModel != null) {
            this.baiduFaceModel.setModelLoadListener(listener);
        }
        this.baiduDlModels = baiduDlModels;
        if (this.baiduDlModels != null) {
            this.baiduDlModels.setModelLoadListener(listener);
        }
        this.baiduDefaultConfig = baiduDefaultConfig;
        if (this.baiduDefaultConfig != null) {
            this.baiduDefaultConfig.setModelLoadListener(listener);
        }

        this.versaModelPath = versaModelPath;
        if (this.versaModelPath != null) {
            this.versaModelPath.setModelLoadListener(listener);
        }

        this.modelLoadListener = listener;
    }

    /**
     * Returns false at the first required part that is null or fails its own check. Example: with
     * every ST part and versaModelPath filled and baiduFaceModel null, the first optional branch
     * logs a warning and the method still returns true. If STStickerModel's path is cleared
     * instead, it returns false before any optional part is looked at.
     */
    boolean isValid() {
        if (STHumanDetectModel == null || !STHumanDetectModel.isValid()) {
            return false;
        }
        if (STAnimalAttributeModel == null || !STAnimalAttributeModel.isValid()) {
            return false;
        }
        if (STStickerModel == null || !STStickerModel.isValid()) {
            return false;
        }

        // 特殊处理，baiduFaceModel，baiduDlModels 如果满足特定条件，则可以为空,
        if(baiduFaceModel == null||!baiduFaceModel.isValid()){
            // isNecessary returns false in all three optional classes, so these branches only log.
            // Making it return true would turn a missing part into a failure.
            if(BaiduFaceModel.isNecessary()){
                return false;
            }else{
                // The warning is logged on every isValid call for as long as the part stays
                // missing or incomplete.
                BLog.w("BBHumanDetectModel", "baiduFaceModel is unnecessary, but it's empty, please check it");
            }
        }
        if(baiduDlModels == null||!baiduDlModels.isValid()){
            if(BaiduDlModels.isNecessary()){
                return false;
            }else{
                BLog.w("BBHumanDetectModel", "baiduDlModels is unnecessary, but it's empty, please check it");
            }
        }
        if(baiduDefaultConfig == null||!baiduDefaultConfig.isValid()){
            if(BaiduDefaultConfig.isNecessary()){
                return false;
            }else{
                BLog.w("BBHumanDetectModel", "baiduDefaultConfig is unnecessary, but it's empty, please check it");
            }
        }

        // VersaModelPath has no isNecessary check, so a null part or empty path always fails
        // validation.
        if (versaModelPath == null || !versaModelPath.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * The constructor is private, so only code inside BBHumanDetectModel can create one. isValid
     * requires a non-empty avatar core path.
     */
    public static class STAvatarAttributeModel {
        public String STAvatarCoreModel;//avatar_core模型的路径                                               <必填>
        private BBModelLoadListener modelLoadListener;
        private STAvatarAttributeModel(String STAvatarCoreModel) {
            this.STAvatarCoreModel = STAvatarCoreModel;
        }
        boolean isValid(){
            return !TextUtils.isEmpty(STAvatarCoreModel);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }

    /**
     * Works like STAvatarAttributeModel, but its isValid is also private and can be called only
     * from within BBHumanDetectModel.
     */
    public static class STFaceAttributeModel {
        public String STFaceAttributeModel;//face_attribute模型的路径                                        <必填>
        private BBModelLoadListener modelLoadListener;
        private STFaceAttributeModel(String STFaceAttributeModel) {
            this.STFaceAttributeModel = STFaceAttributeModel;
        }

        private boolean isValid(){
            return !TextUtils.isEmpty(STFaceAttributeModel);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }

    /**
     * isValid requires all five paths, including STFaceExtraModelPath.
     */
    public static class STHumanDetectModel {
        public String STHumanActionPath;//st_humanaction模型的路径                                                    <必填>
        public String STHandModelPath;//st_hand模型的路径                                                         <必填>
        public String STFaceExtraModelPath;
        public String STEyeballContourModelPath;//face_eyeball_contour模型的路径                                    <必填>
        public String STAvatarHelperModelPath;//avatar_helper模型的路径                                           <必填>
        private BBModelLoadListener modelLoadListener;

        public STHumanDetectModel(String STHumanActionPath, String STHandModelPath, String STFaceExtraModelPath, String STEyeballContourModelPath, String STAvatarHelperModelPath) {
            this.STHumanActionPath = STHumanActionPath;
            this.STHandModelPath = STHandModelPath;
            this.STFaceExtraModelPath = STFaceExtraModelPath;
            this.STEyeballContourModelPath = STEyeballContourModelPath;
            this.STAvatarHelperModelPath = STAvatarHelperModelPath;
        }

        /**
         * TextUtils.isEmpty rejects only null and zero-length strings, so a path of spaces, or one
         * naming an absent file, still passes. No files are opened here.
         */
        boolean isValid(){
            if(TextUtils.isEmpty(STHumanActionPath)){
                return false;
            }
            if(TextUtils.isEmpty(STHandModelPath)){
                return false;
            }
            if(TextUtils.isEmpty(STFaceExtraModelPath)){
                return false;
            }
            if(TextUtils.isEmpty(STEyeballContourModelPath)){
                return false;
            }
            if(TextUtils.isEmpty(STAvatarHelperModelPath)){
                return false;
            }

            return true;
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }


    /**
     * Holds a single path for the cat face core model; it is valid only when that path is
     * non-empty.
     */
    public static class STAnimalAttributeModel {
        public String STCatFaceCoreModel; //smart_sticker_cat_face_core 模型文件路径                           <必填>
        private BBModelLoadListener modelLoadListener;

        public STAnimalAttributeModel(String STCatFaceCoreModel) {
            this.STCatFaceCoreModel = STCatFaceCoreModel;
        }
        boolean isValid(){
            return !TextUtils.isEmpty(STCatFaceCoreModel);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }

    /**
     * The field shares its name with STAvatarAttributeModel's path, but this is the class that
     * BBHumanDetectModel stores and validates.
     */
    public static class STStickerModel {
        public String STAvatarCoreModel;
        private BBModelLoadListener modelLoadListener;

        public STStickerModel(String STAvatarCoreModel) {
            this.STAvatarCoreModel = STAvatarCoreModel;
        }

        boolean isValid(){
            return !TextUtils.isEmpty(STAvatarCoreModel);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }


    /**
     * Optional part: it is valid when faceModelPath is non-empty, and a failure is tolerated
     * because isNecessary returns false.
     */
    public static class BaiduFaceModel {
        public String faceModelPath; //百度精灵人脸模型路径          <必填>
        private BBModelLoadListener modelLoadListener;

        public BaiduFaceModel(String faceModelPath) {
            this.faceModelPath = faceModelPath;
        }

        boolean isValid(){
            return !TextUtils.isEmpty(faceModelPath);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }

        /**
         * The method is static and fixed, so its answer applies to every instance regardless of
         * the path that is set.
         */
        static boolean isNecessary(){
            return false;
        }
    }

    public static class BaiduDlModels {

        public String gesturePath; // 百度精灵手势模型名                      <必填>
        public String hairSegPath; // 百度精灵头发分割模型名                     <必填>
        public String handPath; // 百度精灵手部关键点模型名                     <必填>
        public String headSegPath; // 百度精灵人头分割模型名                     <必填>
        public String humanSegPath; // 百度精灵人体分割模型名                     <必填>
        public String objDetectPath; // 百度精灵物体识别模型名                     <必填>
        public String posePath; // 百度精灵人体关键点模型名                     <必填>
        public String skySegPath; // 百度精灵天空分割模型名                     <必填>
        public String stretchPath; // 百度精灵肢体拉伸模型名                     <必填>
        private BBModelLoadListener modelLoadListener;


        public BaiduDlModels(String gesturePath, String hairSegPath, String handPath, String headSegPath, String humanSegPath, String objDetectPath, String posePath, String skySegPath, String stretchPath) {
            this.gesturePath = gesturePath;
            this.hairSegPath = hairSegPath;
            this.handPath = handPath;
            this.headSegPath = headSegPath;
            this.humanSegPath = humanSegPath;
            this.objDetectPath = objDetectPath;
            this.posePath = posePath;
            this.skySegPath = skySegPath;
            this.stretchPath = stretchPath;
        }
        /**
         * The group is valid only when all nine paths are non-empty. A single empty path marks the
         * whole group invalid, which the outer isValid then only logs, since isNecessary returns
         * false.
         */
        boolean isValid(){
            if(TextUtils.isEmpty(gesturePath)){
                return false;
            }
            if(TextUtils.isEmpty(hairSegPath)){
                return false;
            }
            if(TextUtils.isEmpty(handPath)){
                return false;
            }
            if(TextUtils.isEmpty(headSegPath)){
                return false;
            }
            if(TextUtils.isEmpty(humanSegPath)){
                return false;
            }
            if(TextUtils.isEmpty(objDetectPath)){
                return false;
            }
            if(TextUtils.isEmpty(posePath)){
                return false;
            }
            if(TextUtils.isEmpty(skySegPath)){
                return false;
            }
            if(TextUtils.isEmpty(stretchPath)){
                return false;
            }
            return true;
        }


        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }

        static boolean isNecessary(){
            return false;

        }

    }

    public static class BaiduDefaultConfig {
        public String arFilterInitPath;// 百度精灵 默认肤色lut路径           <必填>
        private BBModelLoadListener modelLoadListener;

        public BaiduDefaultConfig(String arFilterInitPath) {
            this.arFilterInitPath = arFilterInitPath;
        }

        /**
         * Logs at debug level before reporting an empty lut path, so the outer isValid's warning
         * follows this message.
         */
        boolean isValid(){
            if(TextUtils.isEmpty(arFilterInitPath)){
                BLog.d("you hasn't set default skin lut");
                return false;
            }
            return true;
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }

        static boolean isNecessary(){
            return false;
        }

    }



    /**
     * The only required part outside the ST group; its path must be non-empty.
     */
    public static class VersaModelPath{
        public String modelFilePath; // VERSA模型文件路径
        private BBModelLoadListener modelLoadListener;

        public VersaModelPath(String modelFilePath) {
            this.modelFilePath = modelFilePath;
        }

        boolean isValid(){
            return !TextUtils.isEmpty(modelFilePath);
        }

        void setModelLoadListener(BBModelLoadListener listener) {
            this.modelLoadListener = listener;
        }

        public BBModelLoadListener getModelLoadListener() {
            return modelLoadListener;
        }
    }


    /**
     * Reports the loading result of each model, identified by the flags below.
     */
    public interface BBModelLoadListener {
        /**
         * Called once per model with one of the flags below; onError also carries a message.
         */
        void onSuccess(int moduleFlag);
        void onError(int moduleFlag, String errorMsg);
        /**
         * Interface fields are implicitly static, so these are shared constants reached as
         * BBModelLoadListener.ST_HAND_MODEL and so on. The values fall in three hex ranges: 0x000
         * to 0x006 for the ST models, 0x014 to 0x01E for the BAIDU ones and 0x028 for VERSA_MODEL.
         * Each value is distinct.
         */
        public final int ST_FACE_VIDEO_MODEL = 0x000;
        public final int ST_HAND_MODEL = 0x001;
        public final int ST_FACE_EXTRA_MODEL = 0x002;
        public final int ST_EYEBALL_MODEL = 0x003;
        public final int ST_AVATAR_HELP_MODEL = 0x004;
        public final int ST_CATFACE_MODEL = 0x005;
        public final int ST_AVATAR_CORE_MODEL = 0x006;
        public final int BAIDU_FACE_MODEL = 0x014;
        public final int BAIDU_GUESTURE_MODEL = 0x015;
        public final int BAIDU_HAIRSEG_MODEL= 0x016;
        public final int BAIDU_HAND_MODEL = 0x017;
        public final int BAIDU_HEADSEG_MODEL = 0x018;
        public final int BAIDU_HUMANSET_MODEL= 0x019;
        public final int BAIDU_OBJDETECT_MODEL= 0x01A;
        public final int BAIDU_POSE_MODEL = 0x01B;
        public final int BAIUD_SKYSEG_MODEL = 0x01C;
        public final int BAIDU_STRETCH_MODEL= 0x01D;
        public final int BAIDU_FILTER_INIT_MODEL = 0x01E;
        public final int VERSA_MODEL = 0x028;
    }
}
