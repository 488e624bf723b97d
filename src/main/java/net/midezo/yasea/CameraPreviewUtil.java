/*
 * Picks a camera preview size for a screen. It copies the camera's supported sizes and sorts them
 * by pixel count, largest first. It drops sizes outside the 640x480 to 1280x720 pixel range, then
 * takes the size whose long-to-short side ratio is closest to the screen's, within 0.25. When the
 * camera reports no list or no size qualifies, it falls back to the camera's current preview size.
 */
package net.midezo.yasea;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 该类为相机预览工具类
 */
public class CameraPreviewUtil
{
	private static final String TAG = CameraPreviewUtil.class.getSimpleName();

	private static final int MIN_PREVIEW_PIXELS = 640 * 480;
	private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

	/**
	 * Returns width and height as the camera reports them, not turned to match the screen's
	 * orientation.
	 */
	public static Point getBestPreview(Camera.Parameters parameters, Point screenResolution)
	{
		Point bestPreview = null;
		List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
		if (rawSupportedSizes == null)
		{
			Camera.Size defaultSize = parameters.getPreviewSize();
			bestPreview = new Point(defaultSize.width, defaultSize.height);
		} else
		{
			// 将相机支持的分辨率转换为数组
			List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);

			// 从大到小对分辨率排序
			Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>()
			{
				// Orders sizes by area in descending order. Collections.sort is stable, so sizes
				// with equal area keep their listed order.
				@Override
				public int compare(Camera.Size a, Camera.Size b)
				{
					int aPixels = a.height * a.width;
					int bPixels = b.height * b.width;
					if (bPixels < aPixels)
						return -1;

					if (bPixels > aPixels)
						return 1;

					return 0;
				}
			});

			// 找到最合适的分辨率
			double screenAspectRatio;
			// Both ratios are long side over short side, so portrait and landscape compare alike;
			// 1080x1920 gives 1.778.
			if (screenResolution.x > screenResolution.y)
				screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;
			else
				screenAspectRatio = (double) screenResolution.y / (double) screenResolution.x;

			double diff = -1.0;
			Camera.Size targetSize = null;
			Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
			while (it.hasNext())
			{
				Camera.Size size = it.next();
				int realWidth = size.width;
				int realHeight = size.height;
				// Removal only affects the local copy, not the camera's own list.
				if (realWidth * realHeight < MIN_PREVIEW_PIXELS)
				{
					it.remove();
					continue;
				} else if (realWidth * realHeight > MAX_PREVIEW_PIXELS)
				{
					it.remove();
					continue;
				}

				double aspectRatio;
				if (size.width > size.height)
					aspectRatio = (double) size.width / size.height;
				else
					aspectRatio = (double) size.height / size.width;

				double newDiff = Math.abs(aspectRatio - screenAspectRatio);
				// With diff >= newDiff, an equal difference goes to the later, smaller size. For a
				// 1.778 screen, 1280x720 gives 0 and is kept; 800x480 gives 0.111 and is rejected.
				if ((diff == -1.0 && newDiff <= 0.25) || (diff >= newDiff && newDiff <= 0.25))
				{
					diff = newDiff;
					targetSize = size;
				}
			}

			if (targetSize != null)
			{
				bestPreview = new Point(targetSize.width, targetSize.height);
			} else
			{
				Camera.Size defaultSize = parameters.getPreviewSize();
				bestPreview = new Point(defaultSize.width, defaultSize.height);
			}
		}

		return bestPreview;
	}
}
