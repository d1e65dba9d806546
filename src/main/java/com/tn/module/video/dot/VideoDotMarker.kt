package com.tn.module.video.dot

/**
 * 无意义的marker类，专门用来标识某个范型参数表示 视频相关的类。
 * 举例1，假设有一个泛型接口方法 dot<T:Any>(data:T)，在T的定义处使用 where：where T:VideoDotMarker 即可吧
 * T约束为视频的表明为或者 非视频的标识
 */
interface VideoDotMarker {
}
