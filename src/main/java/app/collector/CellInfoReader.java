/*
 * Reads the device's cell list from the TelephonyManager and reduces its registered cells to
 * either one description string or a map of signal readings. Both entry methods fetch the list
 * through fetchCellInfos, which yields null when the support probe says the call is unavailable or
 * the call throws, then classify each cell with getCellTechnology and cast it to the matching
 * CellInfo subclass. The service name and map keys are static strings that initStrings fills from
 * the class's static initializer, before either entry method can run.
 */
package app.collector;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class CellInfoReader {
    /**
     * Marks a field as absent so appendCell leaves it out; CDMA cells pass it as the mcc, so no
     * mcc is ever written for them.
     */
    private static final int unsetValue = -1;
    private static String logTag = Logger.tagFor(CellInfoReader.class);

    static String telephonyServiceName;
    static String logMessage;
    static String cellIdKey;
    static String asuKey;
    static String levelKey;
    static String dbmKey;

    static {
        // The argument is not read by initStrings.
        initStrings(false);
    }

    /**
     * Keeps the registered cell whose technology has the lowest getPriority value, clearing the
     * builder before each replacement. The first registered cell is always taken, and a later one
     * replaces it only when strictly lower, so ties keep the earlier cell. The result is empty
     * when the list is null or empty, when no cell is registered, or when the kept cell fails
     * isValidCell or has an unrecognised technology.
     */
    static String describeCells(@Nonnull Context context) {
        StringBuilder out = new StringBuilder();

        List<CellInfo> cellInfos = fetchCellInfos(context);

        // This starting value is replaced by the first registered cell before it is ever compared.
        DeviceInfo.CellTechnology maxPriorityCellTech = DeviceInfo.CellTechnology.LTE;
        boolean first = true;
        if (cellInfos != null && !cellInfos.isEmpty()) {
            for (CellInfo cellInfo : cellInfos) {
                if (cellInfo.isRegistered()) {
                    DeviceInfo.CellTechnology cellTech = getCellTechnology(cellInfo);
                    if (first) {
                        first = false;
                    } else if (maxPriorityCellTech.getPriority() <= cellTech.getPriority()) {
                        continue;
                    }
                    maxPriorityCellTech = cellTech;
                    out.setLength(0);
                    switch (cellTech) {
                        // UNKOWN appends nothing, so after setLength(0) the result stays empty
                        // unless a later cell replaces it.
                        default:
                            break;
                        case WCDMA: {
                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma id = wcdma.getCellIdentity();
                            appendCell(cellTech, id.getCid(), id.getMnc(), id.getMcc(), id.getLac(),
                                       out);
                            break;
                        }
                        case GSM: {
                            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm id = gsm.getCellIdentity();
                            appendCell(cellTech, id.getCid(), id.getMnc(), id.getMcc(), id.getLac(),
                                       out);
                            break;
                        }
                        case LTE: {
                            CellInfoLte lte = (CellInfoLte) cellInfo;
                            CellIdentityLte id = lte.getCellIdentity();
                            appendCell(cellTech, id.getCi(), id.getMnc(), id.getMcc(), id.getTac(),
                                       out);
                            break;
                        }
                        case CDMA: {
                            CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                            CellIdentityCdma id = cdma.getCellIdentity();
                            // CDMA has no mcc: the base station id fills the id slot, the system
                            // id the mnc slot and the network id the lac slot.
                            appendCell(cellTech, id.getBasestationId(), id.getSystemId(),
                                       unsetValue, id.getNetworkId(), out);
                            break;
                        }
                    }
                }
            }
        }

        return out.toString();
    }

    /**
     * All cells write under the same keys, so each registered cell overwrites the previous one's
     * values and the map holds the last one handled. An empty map comes back when no cell is
     * registered.
     */
    static Map<String, String> collectSignalMetrics(@Nonnull Context context) {
        Map<String, String> map = new HashMap<>();

        List<CellInfo> cellInfos = fetchCellInfos(context);

        if (cellInfos != null && !cellInfos.isEmpty()) {
            for (CellInfo cellInfo : cellInfos) {
                if (cellInfo.isRegistered()) {
                    switch (getCellTechnology(cellInfo)) {
                        case WCDMA: {
                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                            putSignalMetrics(wcdma.getCellSignalStrength(),
                                             wcdma.getCellIdentity().toString(), map);
                            break;
                        }
                        case GSM: {
                            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                            putSignalMetrics(gsm.getCellSignalStrength(),
                                             gsm.getCellIdentity().toString(), map);
                            break;
                        }
                        case LTE: {
                            CellInfoLte lte = (CellInfoLte) cellInfo;
                            putSignalMetrics(lte.getCellSignalStrength(),
                                             lte.getCellIdentity().toString(), map);
                            break;
                        }
                        case CDMA: {
                            CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                            putSignalMetrics(cdma.getCellSignalStrength(),
                                             cdma.getCellIdentity().toString(), map);
                            break;
                        }
                    }
                    // Checked after every registered cell; if the switch added nothing, for
                    // example for an unrecognised technology on the first registered cell, the
                    // whole result is null rather than partial.
                    if (map.size() < 3) {
                        return null;
                    }
                }
            }
        }

        return map;
    }

    /**
     * Integer.MAX_VALUE is the platform's value for an unavailable identity field; any one of the
     * four being unavailable rejects the cell, while -1 passes.
     */
    private static boolean isValidCell(int id, int mnc, int mcc, int lac) {
        if (id == Integer.MAX_VALUE || mcc == Integer.MAX_VALUE) {
            return false;
        }

        return mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE;
    }

    @Nullable
    private static List<CellInfo> fetchCellInfos(@Nonnull Context ctx) {
        // Without support for the call, null is returned before the telephony service is touched.
        if (!SettingsProbe.ClassProbe.getAllCellInfoSupported()) {
            return null;
        }

        try {
            Object service = ctx.getSystemService(telephonyServiceName.intern());

            // Also covers a null service, since instanceof is false for null.
            if (!(service instanceof TelephonyManager)) {
                return null;
            }
            return ((TelephonyManager) service).getAllCellInfo();
        } catch (SecurityException ex) {
            Logger.NoOpLogger.debug(logTag, logMessage.intern(), Logger.describe(ex));
            ErrorLog.logException(ex);
            LogBuffer.getInstance().appendThrowable(ex);
        } catch (Exception ex) {
            Logger.info(logTag, Logger.describe(ex));
            LogBuffer.getInstance().appendThrowable(ex);
        }
        return null;
    }

    /**
     * Sets all six static strings, each from a decoder call with an index; the levelKey and dbmKey
     * indices are derived from ConstantTable fields.
     */
    static void initStrings(boolean ignored) {
        logMessage = PktVZm.ZUFfjx("", 112);
        cellIdKey = PktVZm.PTaTDm("", 527);
        telephonyServiceName = PktVZm.PrezZG("", 396);
        asuKey = PktVZm.AUnmdQ("", 220);
        levelKey = PktVZm.ZUFfjx("", ConstantTable.constantVictor >>> 16 & 0xffff ^ 0x7cbe);
        dbmKey = PktVZm.PTaTDm("", ConstantTable.constantOscar & 0xffff ^ 0x67fc);
    }

    @Nonnull
    private static DeviceInfo.CellTechnology getCellTechnology(CellInfo cellInfo) {
        // Each branch needs its support probe to pass, so a cell whose class is reported
        // unsupported falls through to UNKOWN even if the instanceof would match.
        if (SettingsProbe.ClassProbe.getWcdmaCellInfoSupported() && cellInfo instanceof CellInfoWcdma) {
            return DeviceInfo.CellTechnology.WCDMA;
        } else if (SettingsProbe.ClassProbe.getGsmCellInfoSupported() && cellInfo instanceof CellInfoGsm) {
            return DeviceInfo.CellTechnology.GSM;
        } else if (SettingsProbe.ClassProbe.getLteCellInfoSupported() && cellInfo instanceof CellInfoLte) {
            return DeviceInfo.CellTechnology.LTE;
        } else if (SettingsProbe.ClassProbe.getCdmaCellInfoSupported() && cellInfo instanceof CellInfoCdma) {
            return DeviceInfo.CellTechnology.CDMA;
        } else {
            return DeviceInfo.CellTechnology.UNKOWN;
        }
    }

    /**
     * Writes nothing when isValidCell fails. Otherwise it writes the technology, then id, mcc, mnc
     * and lac (note mcc before mnc), skipping any equal to -1, with empty separators. For example,
     * id 12345, mnc 260, mcc 310, lac 7 gives the technology's text followed by "123453102607".
     */
    private static void appendCell(DeviceInfo.CellTechnology tech, int id, int mnc, int mcc, int lac, StringBuilder out) {
        if (isValidCell(id, mnc, mcc, lac)) {
            out.append(tech).append("");
            if (id != unsetValue) {
                out.append(id).append("");
            }
            if (mcc != unsetValue) {
                out.append(mcc).append("");
            }
            if (mnc != unsetValue) {
                out.append(mnc).append("");
            }
            if (lac != unsetValue) {
                out.append(lac);
            }
        }
    }

    /**
     * dbm, level and the cell identity text are always stored; the ASU level only when it is not
     * the unknown marker.
     */
    private static void putSignalMetrics(@Nonnull CellSignalStrength signal, String cellId, @Nonnull Map<String, String> map) {
        int asuLevel = signal.getAsuLevel();
        // Evaluates to 99, the ASU level reported when it is unknown
        int levelMark = ConstantTable.constantNovember >>> 24 & 0xff ^ 0xfd;

        if (asuLevel != levelMark) {
            map.put(asuKey, String.valueOf(signal.getAsuLevel()));
        }

        map.put(dbmKey, String.valueOf(signal.getDbm()));
        map.put(levelKey, String.valueOf(signal.getLevel()));
        map.put(cellIdKey, cellId);
    }
}
