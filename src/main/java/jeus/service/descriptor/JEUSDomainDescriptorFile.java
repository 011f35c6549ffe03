package jeus.service.descriptor;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;

import jeus.util.file.ConfigFile;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * Reads the domain descriptor, domain.xml.
 */
public class JEUSDomainDescriptorFile {
    public static final String DOMAIN_DESCRIPTOR_FILE_NAME = "domain.xml";

    private final ConfigFile configFile;

    public JEUSDomainDescriptorFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    /**
     * Unmarshals the file, or the named file in the directory (domain.xml when the name is null),
     * and returns the DomainType.
     */
    public Object getConfigDescriptor(String fileName) throws FileNotFoundException, JAXBException {
        File file = new File(configFile.getPath());
        // A file path is read as it is and fileName is then ignored.
        if (configFile.isDirectory()) {
            file = new File(file, fileName == null ? DOMAIN_DESCRIPTOR_FILE_NAME : fileName);
        }
        // A missing file fails here, before JAXB is set up.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        // Built on each call.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        // getValue unwraps a JAXBElement and returns any other result as it is.
        return JAXBIntrospector.getValue(context.createUnmarshaller().unmarshal(file));
    }
}
