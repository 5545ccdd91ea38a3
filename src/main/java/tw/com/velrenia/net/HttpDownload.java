package tw.com.velrenia.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Observable;

import tw.com.velrenia.io.AnyFileUtils;

/**
 * Class for downloading files via HTTP(s).
 */
public class HttpDownload extends Observable implements Runnable {

  //######################################
  //# FIELDS #############################
  //######################################
  
  private URL _url; // Download URL
  private long _id; // download ID
  private AbstractMap<String, String> _requestProperties; // HttpURLConnection 的 request properties
  private long _totalSize; // Size of file being downloaded.
  private long _downloadedSize; // Number of bytes downloaded.
  private STATUS _status; // Current status of download.

  private Exception _e; // last exception caught

  private volatile Thread _thread; // thread currently running the download

  private String _localDestDir;
  private String _localDestFullPath;
  private String _filenameWithSuffix;

  private int _notifyPercentage; // 通知 DownloadManager 下載下量有變動的間格
  private long _sizeEveryNotify; // 通知 DownloadManager 下載下量有變動的間格所對應的下載量

  private static final int _BUFFER_SIZE = 1024 * 32; // size : 32768
  // Maximum number of URL redirection, to avoid infinite redirection.
  private static final int _MAX_HTTP_REDIRECT = 10;
  
  // Timeout for connecting to URL
  private int _urlConnConnectTimeout = -1;

  // Timeout for reading InputStream of URL
  private int _urlConnReadTimeout = -1;
  
  // Whether a directory found at the destination may be deleted
  private boolean _isDeleteDestIfDir = false;

  //######################################
  //# CONSTRUCTOR #############################
  //######################################
  
  /**
   * Constructor for HttpDownload.
   * 
   * @param id The download ID.
   * @param url The URL to download.
   * @param connectTimeout Timeout in milliseconds for connecting to the url.
   * @param readTimeout Timeout in milliseconds for reading from the InputStream.
   * @param requestProperties Request properties added to the HttpURLConnection, may be null.
   * @param notifyPercentage 通知 DownloadManager 下載下量有變動的間格，1~100
   * @param localDestDir The local directory to save the HTTP site pointed by url.
   * @param isDeleteDestIfDir 當偵測到下載的目的地是目錄時是否可以刪除，當可以刪除時會刪除該目錄並重新進行下載動作
   * @param totalSize The size in bytes of the file being downloaded. -1 if unknown.
   */
  public HttpDownload(long id, URL url, int connectTimeout, int readTimeout, AbstractMap<String, String> requestProperties, int notifyPercentage, String localDestDir, boolean isDeleteDestIfDir, long totalSize) {
    this._id = id;
    this._url = url;
    this._urlConnConnectTimeout = connectTimeout;
    this._urlConnReadTimeout = readTimeout;
    this._requestProperties = requestProperties;
    
    this._totalSize = totalSize;
    this._downloadedSize = 0;
    this._status = STATUS.NULL;
    
    // Only 1 to 100 is allowed, so 100 / _notifyPercentage in run() is never a division by zero.
    if (notifyPercentage < 1 || notifyPercentage > 100) {
      throw new IllegalArgumentException("Percentage out of bounds");
    }
    this._notifyPercentage = notifyPercentage;
    // Long.MAX_VALUE marks that no size was set, and run() then derives the step from
    // _notifyPercentage.
    this._sizeEveryNotify = Long.MAX_VALUE; // 初始化為最大，表示取 _notifyPercentage 換算後的值

    this._localDestDir = localDestDir;
    this._isDeleteDestIfDir = isDeleteDestIfDir;
  }

  //######################################
  //# METHODS #############################
  //######################################
  
  /**
   * 設定通知 DownloadManager 下載下量有變動的間格所對應的下載量
   * 
   * @param sizeEveryNotify 大於或等於 _BUFFER_SIZE
   * @throws IllegalArgumentException when sizeEveryNotify < _BUFFER_SIZE
   */
  public void setSizeEveryNotify(long sizeEveryNotify) {
    // Progress is checked only after each read of up to _BUFFER_SIZE bytes, so a smaller step
    // could not be honoured.
    if (sizeEveryNotify < _BUFFER_SIZE) {
      throw new IllegalArgumentException("sizeEveryNotify must be greater than or equal to " + _BUFFER_SIZE);
    }
    this._sizeEveryNotify = sizeEveryNotify;
  }
  
  public long getID() {
    return this._id;
  }
  
  public String getUrl() {
    return this._url.toString();
  }

  /**
   * @return full path of the local destination directory.
   */
  public String getLocalDestDir() {
    return _localDestDir;
  }

  /**
   * @return full path of the local destination file.
   */
  public String getLocalDestFullPath() {
    return _localDestFullPath;
  }

  /**
   * @return 僅包含檔名加上副檔名的檔名
   */
  public String getFilenameWithSuffix() {
    return _filenameWithSuffix;
  }

  /**
   * Get this download's size.
   * 
   * @return size of this download in bytes.
   */
  public long getTotalSize() {
    return _totalSize;
  }

  /**
   * Get this download's progress.
   * 
   * @return current size of this download in bytes.
   */
  public long getCurrentSize() {
    return _downloadedSize;
  }

  /**
   * Get this download's completion percentage.
   * 
   * @return Percent complete.
   */
  public float getProgress() {
    return ((float) _downloadedSize / _totalSize) * 100;
  }

  /**
   * Get this download's status.
   * 
   * @return Status of this download.
   */
  public STATUS getStatus() {
    return _status;
  }

  /**
   * @return Exception that was thrown if any, null otherwise
   */
  public Exception getException() {
    return _e;
  }

  /**
   * Pause this download.
   */
  public void pause() {
    // Only the status changes here. The running thread stops after its current read, and the
    // partial file stays for resume().
    _status = STATUS.PAUSED;
    stateChanged();
  }

  /**
   * Resume this download.
   */
  public void resume() {
    _status = STATUS.DOWNLOADING;
    stateChanged();
    // A new thread is started, which reopens the file and resumes from the rewound size.
    beginDownload();
  }

  /**
   * Cancel this download.
   */
  public void cancel() {
    // The partial file is not removed, and the thread stops after its current read.
    _status = STATUS.CANCELLED;
    stateChanged();
  }

  /**
   * Mark this download as having an error.
   */
  private void error() {
    _status = STATUS.ERROR;
    stateChanged();
  }

  /**
   * Start or resume downloading.
   */
  public void beginDownload() {
    Thread thread = new Thread(this);
    _thread = thread;

    // The status is set before start(), so the read loop in run() sees DOWNLOADING from the first
    // pass.
    _status = STATUS.DOWNLOADING;
    thread.start();
  }

  /**
   * Download file.
   * 
   * @see Runnable#run()
   */
  @Override
  public void run() {
    RandomAccessFile file = null;
    InputStream stream = null;
    HttpURLConnection connection = null;

    // Buffer for downloading data
    byte buffer[] = new byte[_BUFFER_SIZE];
    
    try {
      // Redirection count, when reach a maximum number, then throw an exception and stop.
      int redirectCount = 0;
      
      // Local file to store the downloaded info
      File destFile;
      
      _filenameWithSuffix = _url.getFile();
      // getFile() includes any query string, and its characters are turned into '_' by the next
      // step.
      _filenameWithSuffix = _filenameWithSuffix.substring(_filenameWithSuffix.lastIndexOf('/') + 1);

      // Remove forbidden and unsupported characters, replace with '_'.
      _filenameWithSuffix = _filenameWithSuffix.replaceAll( "[^a-zA-Z0-9.-]", "_" );
      if (_filenameWithSuffix.matches("\\.{0,2}")) {
        throw new HttpDownloadException("File name unacceptable - url = " + _url);
      }

      _localDestFullPath = _localDestDir + File.separator + _filenameWithSuffix; 
      
        destFile = new File(_localDestFullPath);
        // 檢查要下載的目標地點是否為已經存在的資料夾，由於無法將目標字串拿來作為檔案名稱所以沒辦法下載下來，除非將資料夾刪除，否則無法下載
        if (destFile.isDirectory()) {
          // 這裡選擇直接把不該存在的資料夾刪除
          if (_isDeleteDestIfDir) {
            AnyFileUtils.delete(destFile);// 本地作業
            // A new File is made after the delete, so the existence and length check below sees
            // the path as it now is.
            destFile = new File(_localDestFullPath);
          } else {
            // A directory at the destination path blocks opening the file for writing.
            throw new HttpDownloadException("Something malicious happen - destination file detected as an directory and cannot be deleted - destination = " + _localDestFullPath);
          }

        }
        // Check if the file that we're downloading exists, if so then resume download from previous point.
        _downloadedSize = destFile.exists() ? destFile.length() : 0;
        // downloadedSize 調整到比自己小並且又是 _BUFFER_SIZE 倍數的數字，一律回抓至少一個 _BUFFER_SIZE
        _downloadedSize = ((_downloadedSize / _BUFFER_SIZE - 1) < 0 ? 0 : (_downloadedSize / _BUFFER_SIZE - 1)) * _BUFFER_SIZE;
        
        // Open file and seek to the resume point.
        file = new RandomAccessFile(_localDestFullPath, "rw");
        // The resume point is rewound to a multiple of _BUFFER_SIZE at least one buffer below the
        // existing file length, so the last stored bytes are fetched again and overwritten. For
        // example, a 100000-byte file gives 100000 / 32768 = 3, minus 1 = 2, so the seek goes to
        // 65536. Files under 65536 bytes restart at 0.
        file.seek(_downloadedSize);
        
        // A redirect replaces this connection, so Range, request properties, timeouts and headers
        // are applied again on every pass of the loop below.
        connection = (HttpURLConnection) _url.openConnection();

        // Here is the `redirection loop`
        while (true) {
          // if reach the maximum redirection exception
          if (redirectCount > _MAX_HTTP_REDIRECT) {
            // The check runs before each request, so more than _MAX_HTTP_REDIRECT followed
            // redirects stops the download.
            throw new HttpDownloadException("Maximum number of redirection reached!!!");
          }
         
          // Specify what portion of file to download.
          if (_downloadedSize > 0) {
            // The Range header is sent only when resuming. A 206 reply then carries only the bytes
            // from _downloadedSize on.
            connection.setRequestProperty("Range", "bytes=" + _downloadedSize + "-");
          }
          
          // If there is request properties specified, add them onto HttpURLConnection object.
          if (_requestProperties != null) {
            for (Map.Entry<String, String> entry : _requestProperties.entrySet()) {
              connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
          }
          
          // Check the timeout for URLConnection
          if (_urlConnConnectTimeout > -1) {
            connection.setConnectTimeout(_urlConnConnectTimeout);
          }

          // Check the timeout for InputStream
          if (_urlConnReadTimeout > -1) {
            connection.setReadTimeout(_urlConnReadTimeout);
          }
          
          // 加上 RequestProperty: Accept-Encoding 等於 identity，要求伺服器回應未壓縮的內容
          connection.setRequestProperty("Accept-Encoding", "identity");
          
          // setInstanceFollowRedirects is true (default value), can disable it by call setInstanceFollowRedirects(false)
          connection.setInstanceFollowRedirects(true);
          
          connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1736.2 Safari/537.36");
          connection.connect();
          
          // See if it is re-direction.
          int responseCode = connection.getResponseCode();
          
          // Found or moved
          if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
            // Save current URL.
            URL currentUrl = connection.getURL();
            
            // Get next URL location from server response header.
            String nextUrl = connection.getHeaderField("Location");
            
            // Close the previous connection.
            connection.disconnect();
            
            // Create a new connection to the next URL.
            connection = (HttpURLConnection) new URL(nextUrl).openConnection();
            
            // Set 'Referer' header using previous URL step.
            connection.setRequestProperty("Referer", currentUrl.toString());
  
            // increase the redirection count
            redirectCount++;
            // 繼續 while (true) 迴圈...
            continue;
          }
          
          // see if it is a normal normal server response, OK!
          if (responseCode != 200 && responseCode != 206) {
            // if it is not a normal response, for example, 404 not found, the exception will be thrown and the download stops.
            throw new HttpDownloadException("Response code unacceptable - responseCode = " + responseCode);
          }
          if (responseCode == 200 && _downloadedSize > 0) {
            // The whole file was sent, so it is stored again from the start.
            _downloadedSize = 0;
            file.setLength(0);
            file.seek(0);
          }
          // check the content size from response header. Note that if the response is with partial content(responseCode=206), then the content length will exclude the downloaded bytes.
          long contentLength = -1;
          String contentLengthStr = connection.getHeaderField("Content-Length");
          // contentLength stays -1 when the header is missing or not a number.
          if (contentLengthStr != null) {
            try {
              contentLength = Long.parseLong(contentLengthStr.trim());
            } catch (NumberFormatException nfe) {
              contentLength = -1;
            }
          }
          if (contentLength < 1) {
            // contentLength 小於 1 表示無法讀取正確的檔案大小
            // 如果之前已經將檔案抓取到部分，則從 Content-Range 取得檔案大小
            if (_downloadedSize > 0) {
              // 伺服器回應的 Content-Range 範例: bytes=20050000-20866017/20866018
              // _totalSize = 最後檔案位置 + 1
              String responseRangeStr = connection.getHeaderField("Content-Range");
              // Without Content-Range, a resumed download whose length is unknown has no way to
              // learn the full size.
              if (responseRangeStr == null) {
                throw new HttpDownloadException("Content length unacceptable - contentLength = " + contentLength);
              }
              // "/" 之後為檔案總大小，所以直接切割字串取出最後的資訊，轉換成長整數型態取代原本的 _totalSize
              try {
                _totalSize = Long.parseLong(responseRangeStr.substring(responseRangeStr.indexOf( "/" ) + 1, responseRangeStr.length()));
              } catch (NumberFormatException nfe) {
                throw new HttpDownloadException("Content range unacceptable - contentRange = " + responseRangeStr);
              }
            }
          }

          // A total given to the constructor, or read from Content-Range, is kept. Only -1 is
          // replaced, by the remaining length plus the bytes already on disk.
          if (_totalSize == -1) {
            _totalSize = contentLength + _downloadedSize;
          }
          
          stateChanged();
          
          // 取較大值以確保數值不會為零
          long downloadAmountOnNotified;
          if (_sizeEveryNotify == Long.MAX_VALUE) {
            // Integer division turns the percentage into a whole number of steps. For example, 10
            // gives 100 / 10 = 10 steps, so a 5000000-byte total notifies every 500000 bytes. 30
            // gives 100 / 30 = 3 steps, a third each. The Math.max keeps the step at least
            // _BUFFER_SIZE, so it is never zero or negative in the division below, even when
            // _totalSize is still -1.
            downloadAmountOnNotified = _totalSize / (100 / _notifyPercentage);
            downloadAmountOnNotified = Math.max(downloadAmountOnNotified, _BUFFER_SIZE);
          } else {
            downloadAmountOnNotified = _sizeEveryNotify;
          }
          // 當轉換成整數時會被無條件捨去，所以需要加 1，例如原本為 3.8 會變成 3，+1 後會變成 4
          long notifyMarker = (_downloadedSize / downloadAmountOnNotified + 1) * downloadAmountOnNotified;

          // We got the content size, the next step is to get the response's `InputStream` then read from it and save all data into the specified file location.
          BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
          // 當下載狀態為 DOWNLOADING 時就會一直抓取檔案
          while (_status == STATUS.DOWNLOADING && _thread == Thread.currentThread()) {
            
            // Read from server into buffer.
            int bytesRead = -1;
            try {
              bytesRead = inputStream.read(buffer, 0, buffer.length);
            } catch (SocketTimeoutException ste) {
              // This is rethrown unwrapped, so the outer catch stores the timeout itself rather
              // than an HttpDownloadException.
              throw ste;
            } catch (IOException e) {
              // 有可能在 run 途中因網路連線出現問題而中斷下載
              throw new HttpDownloadException("Read from server error - e = " + e.toString());
            }
            
            // bytesRead 等於 -1 表示已讀到串流最尾端
            if (bytesRead == -1 || _thread != Thread.currentThread()) {
              break;
            }
            
            // Write buffer to file.
            file.write(buffer, 0, bytesRead);
            _downloadedSize += bytesRead;

            // Reaching _totalSize also notifies, so observers see the final size even when the
            // last step is not full. The marker moves by one step per read, and since a read adds
            // at most _BUFFER_SIZE, which the step is never below, it does not fall behind.
            if (_downloadedSize >= notifyMarker || _downloadedSize >= _totalSize) {
              stateChanged();
              notifyMarker += downloadAmountOnNotified;
            }
          }
          
          break; // break out of forever loop
        }
        
        // 當沒有被中途 cancel 掉，而且載完了所有資料時判斷為下載完成，COMPLETE
        if (_status == STATUS.DOWNLOADING && _thread == Thread.currentThread()) {
          // COMPLETE is set only when the read loop ended at end of stream. A pause or cancel
          // changes the status first, which leaves it untouched.
          _status = STATUS.COMPLETE;
          stateChanged();
        }
      
    } catch(SocketTimeoutException ste) {
      // IF 網路不佳或是網址無效時
      _e = ste;
      error();
    } catch(HttpDownloadException hde) {
      // Receive some exception from HttpDownloadException
      _e = hde;
      // Error
      error();
    } catch(IOException ioe) {
      // [IOException](open RandomAccessFile[file] on Android may cause errors)
      _e = ioe;
      // Error
      error();
    } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (Exception e) {
            _e = e;
          }
        }
        if (file != null) {
          try {
            // A failure to close replaces any earlier exception in _e, but the status set before
            // this is kept.
            file.close();
          } catch (Exception e) {
            _e = e;
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
    }
  }

  /**
   * Notify observers that this download's status has changed.
   */
  private void stateChanged() {
    // notifyObservers() does nothing unless setChanged() was called first. Calls from run() reach
    // observers on the download thread.
    setChanged();
    notifyObservers();
  }

  /**
   * Enum to store every possible status of an HttpDownload object.
   */
  public enum STATUS {
    NULL /* Initialized value, can be treated like progress is preparing and will start downloading soon. */,
    DOWNLOADING /* Started or continued downloading operation. */,
    PAUSED /* Interrupted downloading operation. */,
    COMPLETE /* progress completed. */,
    CANCELLED /* Canceled by user. */,
    ERROR /* Detect some error(s) while downloading. */;
  }
  
}
