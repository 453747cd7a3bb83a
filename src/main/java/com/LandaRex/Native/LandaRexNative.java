package com.LandaRex.Native;

import android.os.Environment;

import org.cocos2dx.cpp.AppActivity;

public class LandaRexNative {

	private static AppActivity activity = null;
			
	public static void init(AppActivity appActivity)
	{
		activity = appActivity;
	}
	
	//Hold the object
	private MxNativeCall m_nc = new MxNativeCall(this);
	
	public void InitWorkDir(String workDir)
	{
		nativeInitWorkDir(m_nc,workDir);
	}
	
	/*****************************************************************/
	//参    数: 
	// filePath	String& 绘图文件路径
	// iRegen	[in] true 表示刷新缓存
	//返 回 值: bool 调用是否成功
	//功能描述: 打开一个绘图文件
	//
	/*****************************************************************/
	public boolean openFile(String filePath,int iRegen)
	{
		int iRet = nativeOpenFile(m_nc,filePath,iRegen,0);
		return iRet == 1;
	}
	
	
	/*****************************************************************/
	//参    数: 
	// execute	String& 执行的命令
	//返 回 值: 
	//功能描述: 通过字符传给MxDraw传送命令
	//
	/*****************************************************************/
	public void sendStringToExecute(String execute)
     {
	        nativeSendStringToExecute(m_nc, execute);
     }

	/*****************************************************************/
	//参    数: 
	//
	//返 回 值: 
	//功能描述: 图纸范围缩放
	//
	/*****************************************************************/
	 public void zoomAll()
     {
		 nativeZoomAll(m_nc);
     }
	

	/*****************************************************************/
	//参    数: 
	//	dLBx	[in] 左下角 x
	//	dLBy	[in] 左下角 y
	//	dRTx	[in] 右上角 x
	//	dRTy	[in] 右上角 y
	//返 回 值: 
	//功能描述: 根据传入的坐标缩放
	//
	/*****************************************************************/
	 public void zoomW(float dLBx,float dLBy,float dRTx,float dRTy)
     {
		 nativeZoomW(m_nc, dLBx, dLBy, dRTx, dRTy);
     }
	 
	/*****************************************************************/
	//参    数: 
	//	dCenterX	[in] 中心点 x
	//	dCenterY	[in] 中心点 y
	//返 回 值: 
	//功能描述: 根据传入中心点坐标缩放
	//
	/*****************************************************************/
    public void zoomCenter(float dCenterX, float dCenterY)
    {
        nativeZoomCenter(m_nc, dCenterX, dCenterY);
    }
      
	 /*****************************************************************/
	//参    数: 
	//	dScale	[in] 缩放倍数
	//返 回 值: 
	//功能描述: 根据传入缩放倍数缩放
	//
	/*****************************************************************/
    public void zoomScale(float dScale)
    {
        nativeZoomScale(m_nc, dScale);
    }
	
	 /*****************************************************************/
	//参    数: 
	//	dVx	[in] 屏幕坐标
	//	dVy	[in] 屏幕坐标 
	//返 回 值: float[] 文档坐标值，
	//功能描述: 屏幕坐标到文档坐标
	//
	/*****************************************************************/
	 public float[] ViewToDoc(float dVx,float dVy)
    {
		return nativeViewToDoc(m_nc,dVx,dVy);
    }
	
	 /*****************************************************************/
	//参    数: 
	//	dDx	[in] 文档坐标
	//	dDy	[in] 文档坐标 
	//返 回 值: float[] 屏幕坐标值，
	//功能描述: 文档坐标到屏幕坐标
	//
	/*****************************************************************/
    public float[] DocToView(float dDx,float dDy)
    {
        return nativeDocToView(m_nc,dDx,dDy);
    }
      
	 /*****************************************************************/
	//参    数: 
	//	ImageFile	[in] 图片路径
	//	dDx	[in] 图元相对插入点的文档坐标 x
	//	dDy	[in] 图元相对插入点的文档坐标 y
	//	dScale	[in] 缩放倍数    
	//返 回 值: long 的id值 ，
	//功能描述: 插入图元
	//
	/*****************************************************************/
	public long DrawTag(String ImageFile,float dDx,float dDy,float dScale)
    {
        return nativeDrawTag(m_nc,ImageFile,dDx,dDy,dScale);
    }
      
	/*****************************************************************/
	//参    数: 
	//	lId	[in] 图元ID    
	//返 回 值: 
	//功能描述: 删除Id为lId的数据
	//
	/*****************************************************************/
	public void DeleteObject(long lId)
	 {
		nativeDeleteObject(m_nc,lId);
	 }

	/*****************************************************************/
	//参    数: 
	//	lId	[in] 执行命令id    
	//返 回 值: 
	//	ID值被java端截获，然后在java端实现
	//	该值通过 MxNativeCall.ImplementCommandEvent外部实现方法ImplementCommandEvent参数传出
	//功能描述: 执行命令
	//
	/*****************************************************************/
	 public void DoCommand(int lId)
	 {
		 nativeDoCommand(m_nc,lId);
	 }
      
	/* 以下函数需要其他方法实现 */

	/* MxNativeCall  是内部类，可以使用外部传入函数。
	这使得C++ 可以触发外部java 事件
	*/
	class MxNativeCall implements natCal
	{
		private LandaRexNative m_native;
	  
		//构造函数传入父对象
		public MxNativeCall(LandaRexNative na)
		{
			m_native = na;
		}
	  
		public void ImplementCommandEvent(int iCommand)
		{
			if(iCommand == 11)
			{
				
				//这里不一定这么使用，请自己把控方向
				m_native.DrawTag(Environment.getExternalStorageDirectory().getPath() + "/LandaRex60/tag.png", 100, 200, 1);
				m_native.zoomScale(2);
			}
			else
			{
				activity.Command(iCommand); 
			}
		}
	}

	/* MxNativeCall  是内部类，可以使用外部传入函数。
	这使得C++ 可以触发外部java 事件
	向此接口中增加方法，然后自己根据iCommand实现
	*/
	public interface natCal
	{
		public void ImplementCommandEvent(int iCommand);
	}

	private static native void nativeInitWorkDir(natCal nc, String workDir);
    private static native int nativeOpenFile(natCal nc,String fileName,int iRegen,int mode);
    private static native void nativeSendStringToExecute(natCal nc,  String execute);
	private static native int nativeZoomAll(natCal nc);
    private static native int nativeZoomW(natCal nc,float x1,float y1,float x2,float y2);  
    private static native int nativeZoomCenter(natCal nc,float x,float y);
    private static native int nativeZoomScale(natCal nc,float s);
      
    private static native  float[] nativeViewToDoc(natCal nc,float x,float y);
    private static native  float[] nativeDocToView(natCal nc,float x,float y);
      
    private static native long nativeDrawTag(natCal nc,String imagefile,float DocX,float DocY,float Scale);
	private static native void nativeDeleteObject(natCal nc,long lId);
    private static native void nativeDoCommand(natCal nc,int lId);
}
