/*
 * Builds one text description of the device's cameras through the Camera2 CameraManager and puts
 * it in the parameter map under the camera description key. collect rebuilds the shared
 * cameraDescription builder by walking every camera id: logical multi-sensor cameras are expanded
 * into their physical cameras, each tagged with the logical id as parent, and the rest are
 * appended directly. Each entry holds a numeric id, a front-facing flag and a focal estimate.
 * putResult publishes whatever the last collect built, and the service name and log messages come
 * from initStrings, run when the class loads.
 */
package app.collector;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
   Gathers camera information for each camera on the underlying platform
   based on the Camera2 developer API.  Nothing is collected from the
   legacy camera APIs.

   The data returned is the camera id, whether the camera is
   front facing, a focal length estimate if one can be determined and
   if the camera is multi-sensor, the underlying sensors.
*/
class CameraCollector extends Collector {

    private static final String LOGTAG_CAMERACOLLECTOR = Logger.tagFor(CameraCollector.class);

    /**
     * Shared by collectCameras, collectPhysicalCameras and putResult; it is replaced at the start
     * of each collect, so putResult sees an empty string if collect never ran.
     */
    private StringBuilder cameraDescription = new StringBuilder();

    private static final float DIAGONAL_BASELINE = 43.27f;

    CameraCollector(long bit) { super(bit); }

    @Override
    void collect(ProbeRequest req, Map<String, String> paramsMap) throws InterruptedException {
      collectCameras(req);
    }

    @Override
    Collector.CollectorType getCollectorType() {
	return Collector.CollectorType.COLLECTOR_TYPE_CAMERA;
    }

    @Override
    void putResult(Map<String, String> paramsMap) {
	// A null map is ignored rather than raising an exception.
	if (paramsMap == null) return;
	paramsMap.put(ParamKey.DEVICE_CAMERA_DESCRIPTION.value(), cameraDescription.toString());
    }

    // Builds the camera description from every camera the CameraManager lists
    private void collectCameras(final ProbeRequest req) {
	cameraDescription = new StringBuilder();
	// On platforms below the camera API level the description stays empty.
	if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.cameraApiLevel) {
	    return;
	}
	// The instanceof check also rejects a null service, leaving the description empty.
	final Object systemService = req.getStorage().context.getSystemService(systemServiceName.intern());
	if (!(systemService instanceof CameraManager)) {
	    return;
	}
	final CameraManager manager = (CameraManager) systemService;
	// any failure while listing the cameras is logged and ends the listing
	try {
	    // A camera id that fails here, including a non-numeric id rejected by parseLongId, stops
	    // the whole loop, so cameras after it are not listed.
	    for (final String cameraId : manager.getCameraIdList()) {
		final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
		if (hasLogicalCapability(characteristics)) {
		    collectPhysicalCameras(manager, cameraId, characteristics);
		} else {
		    // The separator goes only between entries, never before the first one.
		    if (cameraDescription.length() > 0) {
			cameraDescription.append("".intern());
		    }
		    appendCameraInfo(cameraId, characteristics, null, cameraDescription);
		}
	    }
	} catch (Throwable throwable) {
	    Logger.error(LOGTAG_CAMERACOLLECTOR, cameraListErrorMessage.intern(), throwable);
	}
    }

    // Appends available information of a single camera to the builder
    private void appendCameraInfo(@Nonnull final String cameraId, @Nonnull final CameraCharacteristics characteristics, @Nullable final String parentId, final @Nonnull StringBuilder builder) {
	// Long.parseLong throws NumberFormatException for a non-numeric id, which the caller's catch
	// block handles.
	long numericId = parseLongId(cameraId);
	long frontFacing = isFrontFacing(characteristics) ? 1 : 0;
	long focalFactor = computeFocalFactor(characteristics);
	StringBuilder appendBuilder = builder.append(numericId)
	    .append("".intern())
	    .append(frontFacing)
	    .append("".intern())
	    .append(focalFactor)
	    .append("".intern());
	// Only physical cameras of a logical camera carry a parent id; standalone cameras get the
	// fixed filler instead.
	if (parentId != null) {
	  appendBuilder.append(parentId);
	} else {
	  appendBuilder.append("".intern());
	}
    }
  
    private long parseLongId(final String cameraId) {
	return Long.parseLong(cameraId);
    }
  
    // Whether the camera is a logical camera whose physical cameras are listed separately
    private boolean hasLogicalCapability(@Nonnull final CameraCharacteristics characteristics) {
	if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.physicalCameraApiLevel) {
	    return false;
	}
	// A camera is treated as logical when its capability list contains the value computed below; a
	// missing list counts as not logical.
	final int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
	if (capabilities == null) {
	    return false;
	}
	int capLen = capabilities.length;
	for (int i = 0; i < capLen; i++) {
	    if (capabilities[i] == (ConstantTable.constantMike >>> 8 & 0xff ^ 0x7a)) {
	      return true;
	    }
	}
	return false;
    }

    /**
     * Returns the first listed focal length scaled by DIAGONAL_BASELINE over the sensor diagonal,
     * or 0 when the API level, the focal lengths or the sensor size is missing. For example, focal
     * length 4.0 on a 6.0 by 4.5 sensor gives diagonal 7.5, and 4.0 * 43.27 / 7.5 = 23.08, rounded
     * to 23.
     */
    private long computeFocalFactor(@Nonnull final CameraCharacteristics characteristics) {
	if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.cameraApiLevel) {
	    return 0;
	}
	final float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
	if (focalLengths == null) {
	    return 0;
	}
	final SizeF sensorPhysicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
	long focalEstimate = 0;
	if (sensorPhysicalSize != null) {
	  float width = sensorPhysicalSize.getWidth();
	  float height = sensorPhysicalSize.getHeight();
	  float diagonal = (float)Math.sqrt(width * width + height * height);
	  focalEstimate = Math.round(focalLengths[0] * DIAGONAL_BASELINE / diagonal);
	}
	return focalEstimate;
    }

    // LENS_FACING value 0 is the front facing lens
    private boolean isFrontFacing(@Nonnull final CameraCharacteristics characteristics) {
	if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.cameraApiLevel) {
	    return false;
	}
	final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
	return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    private void collectPhysicalCameras(@Nonnull final CameraManager manager, @Nonnull final String cameraId, final @Nonnull CameraCharacteristics characteristics) {
	if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.physicalCameraApiLevel) {
	    return;
	}
	// The logical camera itself is not appended; only its physical cameras are.
	for (final String physicalId : characteristics.getPhysicalCameraIds()) {
	    // Errors are caught per physical camera, so one failing id is logged and the loop moves on
	    // to the next.
	    try {
		final CameraCharacteristics physicalCameraCharacteristics = manager.getCameraCharacteristics(physicalId);
		if (cameraDescription.length() > 0) {
		    cameraDescription.append("".intern());
		}
	      // the logical camera id is recorded as the parent of each physical camera
		appendCameraInfo(physicalId, physicalCameraCharacteristics, cameraId, cameraDescription);
	    } catch (Throwable throwable) {
		Logger.error(LOGTAG_CAMERACOLLECTOR, physicalCameraErrorMessage.intern(), throwable);
	    }
	}
    }

    static String systemServiceName;
    static String cameraListErrorMessage;
    static String physicalCameraErrorMessage;

    static void initStrings(boolean literalValue) {
	systemServiceName = PktVZm.AUnmdQ("", ConstantTable.constantXray >>> 16 & 0xffff ^ 0x7fc9);
	int cameraListKey = ConstantTable.constantSierra >>> 16 & 0xffff ^ 0x2e48;
	cameraListErrorMessage = PktVZm.ZUFfjx("", cameraListKey);
	physicalCameraErrorMessage = PktVZm.PTaTDm("", 486);
    }

    public static int controlIndex = 4242; public static int controlFlag = 2795;
    static  {
	initStrings(false);
    }
    private static String emptyText = "";
}
