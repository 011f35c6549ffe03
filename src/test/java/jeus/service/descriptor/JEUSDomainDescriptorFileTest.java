/*
 * Checks that JEUSDomainDescriptorFile reads a domain configuration into a DomainType that
 * LauncherDescriptor can query, and the exceptions it raises for a missing or unrelated file. The
 * tests pass ConfigFile true with a config directory and false with the path of domain.xml itself.
 */
package jeus.service.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.launcher.LauncherDescriptor;
import jeus.util.file.ConfigFile;
import jeus.xml.binding.jeusDD.DomainType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JEUSDomainDescriptorFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampleDomainIsReadThroughTheLauncherDescriptor() throws Exception {
        // The path is relative to the working directory and names the sample domain's config
        // folder; the result is cast to DomainType for LauncherDescriptor.
        Object domain = new JEUSDomainDescriptorFile(new ConfigFile("stubs/jeus_home/domains/domain1/config", true))
                .getConfigDescriptor(null);
        LauncherDescriptor descriptor = new LauncherDescriptor((DomainType) domain);
        // setServerInfo picks the server that the later getters report on, here the admin server
        // named in the domain.
        descriptor.setServerInfo(descriptor.getAdminServerName());
        assertEquals("adminServer", descriptor.getServerName());
        assertEquals(List.of("-Xmx256m"), descriptor.getJvmOptionList());
        assertEquals("/tmp/extra-classes", descriptor.getJeusClassloaderAppendClassPath());
        assertNull(descriptor.getBootClassloaderAppendClassPath());
        // An unset profile option gives an empty string, while the unset boot append class path
        // above gives null.
        assertEquals("", descriptor.getProfileClassOptionName());
        assertEquals("SYSTEM_DOMAIN", descriptor.getSecurityDomainTypes().get(0).getName());

        // a server without a jvm-config takes added options
        descriptor.setServerInfo("server1");
        // The list returned for server1 is kept by the descriptor, so the next call sees the added
        // option.
        descriptor.getJvmOptionList().add("-Dadded=true");
        assertEquals(List.of("-Dadded=true"), descriptor.getJvmOptionList());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingDomainXml() throws Exception {
        // The folder has no domain.xml, so reading is expected to fail with FileNotFoundException.
        new JEUSDomainDescriptorFile(new ConfigFile(folder.getRoot().getPath(), true)).getConfigDescriptor(null);
    }

    @Test(expected = JAXBException.class)
    public void fileThatIsNotADescriptor() throws Exception {
        File file = folder.newFile("domain.xml");
        // The file is well-formed XML but has a root the binding does not know, so unmarshalling
        // is expected to throw JAXBException.
        Files.writeString(file.toPath(), "<accounts><user>administrator</user></accounts>");
        new JEUSDomainDescriptorFile(new ConfigFile(file.getPath(), false)).getConfigDescriptor(null);
    }
}
