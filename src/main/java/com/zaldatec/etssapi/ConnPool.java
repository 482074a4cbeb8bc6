/*
 * Keeps a fixed number of TCP sockets to one host and port, all opened up front, and lends them
 * out by position. A Hashtable maps each index from 0 to size-1 to its socket, and a boolean array
 * of the same length marks which sockets are lent out. Every method except the constructor is
 * synchronized on the pool, so the table and the flags change together. A caller takes a socket
 * with getConnection, returns it with releaseConnection, and can swap a broken one through
 * rebuildConnection.
 */
package com.zaldatec.etssapi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

public class ConnPool {
    private int size;//连接池的大小
    private String host;//服务地址
    private int port;//服务端口
    private int soTimeout;//读超时(毫秒：0表示不做超时检测)
    private int connTimeout;//连接超时(毫秒)

    private Hashtable<Integer, Socket> socketPool = null;//连接池
    private boolean[] socketStatusArray = null;//连接是否在使用的标志，true-使用，false-空闲

    public ConnPool(int size, String host, int port, int soTimeout, int connTimeout) throws IOException {
        this.size = size;
        this.host = host;
        this.port = port;
        this.soTimeout = soTimeout;
        this.connTimeout = connTimeout;
        init();
    }

    /**
     * Builds a new table and flag array before connecting, so a reset never reuses old sockets or
     * flags; every flag starts false.
     */
    private void init() throws IOException {
        socketPool = new Hashtable<>();
        socketStatusArray = new boolean[size];
        buildConnectionPool();
    }

    public synchronized void reset() throws IOException {
        releaseAllConnection();
        init();
    }

    public synchronized Socket getConnection() {
        Socket socket = null;
        int index = 0;
        for (index = 0; index < size; index++) {// 查找一个可以使用的连接
            if (socketStatusArray[index] == false) {
                socketStatusArray[index] = true;//修改标记，该连接正在使用
                break;
            }
        }
        // If every flag is already set, the loop ends with index equal to size. The table never
        // holds that key, so get returns null and the caller gets no socket.
        if (index <= size) {
            socket = socketPool.get(index);
        }

        return socket;
    }

    /**
     * Matches by reference, not equals; a socket that is not in the pool changes no flag.
     */
    public synchronized void releaseConnection(Socket socket) {
        for (int i = 0; i < size; i++) {
            if (socketPool.get(i) == socket) {
                socketStatusArray[i] = false;
                break;
            }
        }
    }


    /**
     * Only a socket still in the pool is replaced; otherwise nothing is opened and null is
     * returned. The new socket connects before it is stored, so if connect throws, the old entry
     * stays in place.
     */
    public synchronized Socket rebuildConnection(Socket socket) throws IOException {
        Socket newSocket = null;
        for (int i = 0; i < size; i++) {
            if (socketPool.get(i) == socket) {
                newSocket = new Socket();
                newSocket.setSoTimeout(soTimeout);
                newSocket.connect(new InetSocketAddress(host, port), connTimeout);

                /**
                 * 将新建立的连接重新放入连接池中，并关闭旧连接。
                 */
                socketPool.put(i, newSocket);
                // The slot stays marked in use because the caller now holds the new socket and
                // must release it later.
                socketStatusArray[i] = true;
                try {
                    socket.close();
                } catch (IOException e) {
                }
                break;
            }
        }
        return newSocket;
    }

    /**
     * 初始化连接池
     *
     * @throws IOException
     */
    public synchronized void buildConnectionPool() throws IOException {
        for (int i = 0; i < size; i++) {
            Socket socket = new Socket();
            try {
                socket.setSoTimeout(soTimeout);
                socket.connect(new InetSocketAddress(host, port), connTimeout);
            } catch (IOException e) {
                //建立失败时关闭本连接及已建立的连接
                socket.close();
                // Closes the sockets stored at lower indexes, then rethrows, so the constructor or
                // reset fails as well.
                releaseAllConnection();
                throw e;
            }

            socketPool.put(i, socket);
            socketStatusArray[i] = false;
        }
    }

    /**
     * Only closes sockets and leaves the table entries and flags as they are, which is why reset
     * calls init afterwards.
     */
    public synchronized void releaseAllConnection() {
        for (int i = 0; i < size; i++) {
            Socket socket = socketPool.get(i);
            try {
                if (socket != null) {//建池失败时其后的连接不存在
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
