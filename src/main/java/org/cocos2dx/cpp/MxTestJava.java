/*
 * Bridges Java and native code: Java methods call static native functions, and the native side
 * returns lists by calling AddString or AddLong, which fill buffers on the singleton. getInstance
 * must run before those callbacks, and init must supply an AppActivity before the click callbacks,
 * which post messages to its handlers.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Message;

import java.util.ArrayList;

public class MxTestJava {
	private static MxTestJava instance=null;
	private ArrayList<String> strArray;
	private ArrayList<Long> longArray;
	private static Activity activity =null;
    public static MxTestJava getInstance(){
    	if(instance==null)
    		instance=new MxTestJava();
    	return instance;
    }
    public static  void init(Activity a)
    {
    	activity=a;
    }
    public static  native void onSetBackgroundColor(int r,int G,int b);
    public void setBackgroundColor(int r,int G,int b){
    	onSetBackgroundColor(r, G, b);
    }
    public static native void onGetAllLayer();
    public ArrayList<String> getAllLayer(){
    	if(strArray==null)
    		strArray=new ArrayList<String>();
    	// The same list is reused and returned each call, so it is cleared before onGetAllLayer
    	// refills it through AddString.
    	strArray.clear();
    	onGetAllLayer();
    	return strArray;
    }
    public static native void onGetAllpopview();
    public  ArrayList<Long> getAllpopview(){
    	
    	if(longArray==null)
    		longArray=new ArrayList<Long>();
    	longArray.clear();
    	onGetAllpopview();
    	return longArray;
    }
    public static native void onHideLayer(String sFile,boolean bHide);
    public static native long onAddpopview(double x,double y,String sFile);
    public static native void onDelete(long ID);
    public  static void AddString(String sName){
    	// Fails if getInstance or getAllLayer has not run yet, since instance or strArray would be
    	// null.
    	instance.strArray.add(sName);
    }
    public  static void AddLong(long l){
    	instance.longArray.add(l);
    }
    
    public  static void PopViewClick(String Name,long id,double x,double y){
    	Message msg=new Message();
		msg.what=0;
		// The id is boxed to a Long as the message object.
		msg.obj=id;
		AppActivity ac= (AppActivity) activity;
		ac.getHandler().sendMessage(msg);
    }
    public  static void ViewClick(double x,double y){
    	// Floors to one decimal: 3.47 gives floor(34.7)/10 = 3.4, and -3.41 gives -3.5.
    	AppActivity.x=Math.floor(x*10)/10;
    	AppActivity.y=Math.floor(y*10)/10;
    	Message msg=new Message();
		msg.what=0;
		AppActivity ac= (AppActivity) activity;
		ac.getHd().sendMessage(msg);
    	
    }
    public long addpopview(double x,double y,String sFile){
    	return onAddpopview(x, y, sFile);
    }
}
