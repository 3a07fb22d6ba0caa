package app.common;

/**
 * Chunk 块，存储一个byte+大小的数据块
 */
interface Chunk {

    /**
     * 获取数据
     * @return 返回Chunk内部的byte字节
     */
    byte[] getData();

    /**
     * 获取该Chunk内部纯字节的长度值
     * @return 返回字节长度
     */
    int getSize();

}
