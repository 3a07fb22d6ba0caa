/*
 * Collects per-frame timing samples and, on the call after 60 have been gathered, computes average
 * API and calculation times into public fields. It then writes them to the statistics file as
 * uuid:apiAvgTime:calAvgTime, the line EngineManager's upload reads back. addSample is
 * synchronized, so concurrent callers cannot interleave updates to the lists.
 */
package versa.recognize;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.UUID;

public class TimingStatistics {

    private LinkedList<Long> apiTimeSamples = new LinkedList<>();
    private LinkedList<Long> calTimeSamples = new LinkedList<>();
    private LinkedList<Long> preprocessSamples = new LinkedList<>();
    private LinkedList<Long> postprocessSamples = new LinkedList<>();

    public int apiAvgTime = 0;
    public int calAvgTime = 0;

    /**
     * Returns a truncated integer mean: samples 10, 11 and 11 give 32/3 = 10. An empty list would
     * divide by zero, but it is only called with 60 entries.
     */
    private int average(LinkedList<Long> list) {
        long t = 0;
        for (Long e : list) {
            t += e;
        }
        return (int) (t / list.size());
    }

    /**
     * 收集前60个样本，满60个时计算平均耗时并写入统计文件
     */
    public synchronized void addSample(long apiSample, long calSample, long preSample, long postSample) {
        // push adds at the head, and the order does not matter to the averages.
        if (apiTimeSamples.size() < 60) {
            apiTimeSamples.push(apiSample);
            calTimeSamples.push(calSample);
            preprocessSamples.push(preSample);
            postprocessSamples.push(postSample);
        } else if (apiTimeSamples.size() == 60) {
            apiAvgTime = average(apiTimeSamples);
            calAvgTime = average(calTimeSamples);
            average(preprocessSamples);
            average(postprocessSamples);
            apiTimeSamples.push(apiSample);
            //60个样品就进入一次存写
            new Thread() {
                @Override
                public void run() {
                    File dir = Environment.getExternalStorageDirectory();
                    File file = new File(dir, "GGstatistic");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    BufferedReader br = null;
                    StringBuilder appended = new StringBuilder();
                    try {
                        br = new BufferedReader(new FileReader(file));
                        String line = br.readLine();
                        // A null first line, as in a file this thread just created, leaves
                        // appended empty, so nothing is written.
                        if (line != null) {
                            String[] s = line.split(":");
                            String uuid;
                            if (s.length == 0 || s[0].equals("")) {
                                uuid = UUID.randomUUID().toString();
                            } else {
                                uuid = s[0];
                            }
                            // An existing id is kept, and an empty first field gets a fresh UUID.
                            appended.append(uuid).append(":");
                            appended.append(apiAvgTime).append(":");
                            appended.append(calAvgTime);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (appended.length() > 0) {
                        // FileWriter truncates, so the whole file is replaced by this single line.
                        try (FileWriter fw = new FileWriter(file)) {
                            fw.write(appended.toString());
                            fw.flush();
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }
}
