package versa.recognize.utils;

/**
 * What the engine is created with: the model (va) and data files, the processor it runs on, the
 * CPU name, and the size of the frame it is fed (width x height x 3 floats).
 */
public class EngineConfig {
    private final String vaFilePath;
    private final String dataFilePath;
    private final String cpuName;
    private final int inputWidth;
    private final int inputHeight;
    private final int threads;
    private String device;

    public EngineConfig(String vaFilePath, String dataFilePath, String device, String cpuName,
            int inputWidth, int inputHeight, int threads) {
        this.vaFilePath = vaFilePath;
        this.dataFilePath = dataFilePath;
        this.device = device;
        this.cpuName = cpuName;
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.threads = threads;
    }

    public int getFirstEngineArg() {
        return inputWidth;
    }

    public int getSecondEngineArg() {
        return inputHeight;
    }

    public int getThirdEngineArg() {
        return 3;
    }

    public int getFourthEngineArg() {
        return threads;
    }

    public int getLastEngineArg() {
        return 0;
    }

    public String getVaFilePath() {
        return vaFilePath;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public String getDevice() {
        return device;
    }

    public String getCpuName() {
        return cpuName;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    /** After a filter error on the GPU the model is created again on the CPU. */
    public void resetModel() {
        device = "CPU";
    }
}
