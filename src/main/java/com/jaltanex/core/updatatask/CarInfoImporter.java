/*
 * Reads a car list file, parses it into CarInfo records, turns their relative paths into full
 * paths under the car data directory and saves the batch to the car database.
 */
package com.jaltanex.core.updatatask;

import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.db.CarDatabase;
import com.jaltanex.core.db.CarInfo;
import com.jaltanex.core.utils.file.FileUtils;

import java.io.File;
import java.util.List;

import org.xutils.ex.DbException;

public class CarInfoImporter {

    public static void importCarInfo(File carInfoFile) throws Exception {

        // A file under 30 bytes counts as unreadable and throws, so missing or truncated files
        // never reach the parser.
        if (carInfoFile == null || !carInfoFile.exists() || carInfoFile.length() < 30) {
            //解析异常
            throw new Exception("get cars info error");
        }

        List<CarInfo> carInfos = new CarInfoXmlParser().parseCarInfos(FileUtils.readText(carInfoFile.getPath()));
        // Parse failure and an empty list are treated alike: the file is deleted and the method
        // returns without error.
        if (carInfos == null || carInfos.size() == 0) {
            carInfoFile.delete();
            return;
        }

        try {
            for (CarInfo carInfo : carInfos) {
                carInfo.setCarDataPath(FcarApplication.cardDbDir + carInfo.getCarDataPath());
                // Must run after the data path is prefixed: directory D, data path x and icon
                // i.png give D/x/i.png.
                carInfo.setCarIconPath(carInfo.getCarDataPath() + "/" + carInfo.getCarIconPath()).setCarLanguage(FcarApplication.language);
            }

            CarDatabase.getInstance().saveCarInfos(carInfos);
        } catch (DbException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
