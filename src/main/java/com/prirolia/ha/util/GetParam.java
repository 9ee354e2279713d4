/*
 * Looks up a file path by key in path.properties, rereading that file on each call. On Windows,
 * detected by an os.name starting with "win" in any case, the key gets a "w_" prefix: "passfile"
 * becomes "w_passfile". Returns null when the key is absent or the configuration cannot be loaded.
 */
package com.prirolia.ha.util;

import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

public class GetParam {

    private static Logger logger = Logger.getLogger(GetParam.class);

    /**
     * 根据名称获取相应的文件路径
     * 
     * @param filename
     * @return path
     */
    public static String getPath(String filename) {
        try {
            String path = null;
            PropertiesConfiguration props = new PropertiesConfiguration("path.properties");
            Properties prop = System.getProperties();
            String os = prop.getProperty("os.name");
            logger.debug(os);
            if (os.toLowerCase().startsWith("win")) {
                path = props.getString("w_" + filename);
            } else {
                path = props.getString(filename);
            }

            logger.debug(path);
            return path;
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
