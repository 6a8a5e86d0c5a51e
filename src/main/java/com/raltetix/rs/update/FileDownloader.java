/*
 * Downloads a URL into a local file and reports whether the whole body arrived. download sets
 * targetFile, clears any old file there, then calls downloadFile, which writes into that shared
 * field. A separate helper deletes start files from the download folder.
 */
package com.raltetix.rs.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader {
	final int bufferSize=4096;
	private static final long version = 1;
	private String targetPath;
	private int retryCount;
	private Thread workerThread;
	private String installPath;
	private String downloadDir;
	private String downloadUrl;
private final String runTypeKey="runtype", launcherKey="launcher", downloadFileKey="downloadfile", argumentKey="argument";
	private String fileName;
	
	private final int maxBufferSize=8192;
	private Process shellProcess;
	private byte[] buffer;
	private String[] extraArgs;
	private Context context;
	
	public FileDownloader()
	{
		
	}
	
	private boolean downloadFile(String url) throws Exception
	{
		int downloadedSize = 0;
		
		byte[] buf= new byte[bufferSize];
		OutputStream output= null;
		InputStream input= null;

		try
		{
			URL connectUrl = new URL(url);
			URLConnection connection;
			
			// A URL containing "https" anywhere takes the HttpsURLConnection cast, and any other
			// URL uses the generic connection.
			if (url.contains("https"))
				connection= (HttpsURLConnection)connectUrl.openConnection();
			else
				connection= connectUrl.openConnection();				
			output= new FileOutputStream(targetFile);
			input= connection.getInputStream();
			// This is -1 when the server sends no length, so such downloads return false below
			// even if every byte was written.
			int contentLength= connection.getContentLength();
			while(true)
			{				
				int read= input.read(buf);
				if(read==-1)
				{
					break;
				}	
				else{}
				downloadedSize+=read;
				
				output.write(buf,0,read);
			}
			output.close();
			// Success needs a known length equal to the bytes read: 4096 declared and 4096 read
			// gives true, while 4000 read gives false.
			if(contentLength>0 && contentLength==downloadedSize)
			{				
				return true;
			}
			else return false;
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(output!=null) output.close();
			if(input!=null) input.close();
		}
		return false;
	}
	/**
	 * /sdcard/download 폴더에서 이름에 RSstart가 포함된 파일을 모두 삭제한다.
	 */
	public void deleteStartFiles(){
		File inputPath=new File("/sdcard/download");
		File []files;
		
		files=inputPath.listFiles();
		// listFiles returns null when the folder is missing or unreadable.
		if(files==null) return;
		
		for(int i=0;i<files.length;i++) {
			if(files[i].getName().contains("RSstart")){
				files[i].delete();
			}
		}
	}
	
	private int progress;
	File targetFile;
	
	public boolean download(String url, String path, int progress)
	{
		boolean retry = true;
		try
		{
			this.progress = progress;
			this.targetFile = new File(path);
			this.targetPath = path;
			// Any file already at the path is removed, so a failed download leaves no old copy
			// there.
			if(targetFile.exists()) targetFile.delete();
			retry = downloadFile(url);
		}catch(Exception e){
			e.printStackTrace();
			retry = false;
		}	
		return retry;
	} 
	
	public void setProgress(int progress){
		this.progress = progress;
	}
	public int resultCode;

	public FileDownloader(Context context) {
		this.context = context;
	}
	
}
