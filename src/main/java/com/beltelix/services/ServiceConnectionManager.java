package com.beltelix.services;

/**
 * 服务调用对象池接口
 * 
 * 用来管理服务调用所使用的对象的创建和回收
 * 
 * @param <T>
 */
public interface ServiceConnectionManager<T> {

	/**
	 * 返回服务调用客户端
	 */
	T connectService()
		throws Exception;

	/**
	 * 关闭服务调用客户端
	 */
	void disconnectService(T connection)
		throws Exception;

}
