// Stand-in for the Baidu face SDK (FaceStatusEnum): how a liveness capture ended: OK, or one of the time-outs the
// app handles.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
	OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
