/*
 * Runs EatonUpsNodeMgmt's two jobs against SNMP agents on local UDP ports and checks the single
 * answer each job gives its handler. Most tests serve an edited copy of stubs/ups.txt through
 * UpsAgent; one binds no agent, and one uses an agent that refuses every request. answer() turns
 * the asynchronous handler call into a return value, and stopAgents closes every agent kept in
 * agents.
 */
package talbelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import upsagent.UpsAgent;

public class EatonUpsNodeMgmtTest {
    /**
     * JUnit makes a new instance per test method by default, so this holds only the running test's
     * agents.
     */
    private final List<Snmp> agents = new ArrayList<>();

    @AfterEach
    void stopAgents() throws Exception {
        for (Snmp agent : agents)
            agent.close();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes on return so an agent can
        // bind the number.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // A node of a UPS stand-in serving stubs/ups.txt with each (old, new) text pair replaced.
    private EatonUpsNodeMgmt ups(String... replacements) throws Exception {
        String text = Files.readString(Path.of("stubs/ups.txt"));
        // Arguments are (old, new) pairs: an odd count throws ArrayIndexOutOfBoundsException, and
        // String.replace changes every occurrence of old.
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        Path file = Files.createTempFile("ups", ".txt");
        Files.writeString(file, text);
        file.toFile().deleteOnExit();
        int port = freePort();
        // UpsAgent.start reads a file path, hence the temp copy; the agent is recorded before the
        // node is made so it is closed even if the test fails.
        agents.add(UpsAgent.start(port, file.toString()));
        return new EatonUpsNodeMgmt("127.0.0.1", port, "public");
    }

    /**
     * Queues the error if there is one, else the result, and waits up to 10 seconds; a null return
     * means no answer came and fails the test at the cast's field read or at assertInstanceOf.
     */
    private static Object answer(Consumer<NodeCommEventHandler> job) throws Exception {
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        job.accept((result, error) -> answers.add(error != null ? error : result));
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void getNodeSysInfoReadsIdentityAndMac() throws Exception {
        NodeSysInfo info = (NodeSysInfo) answer(ups()::getNodeSysInfo);
        assertEquals("Model 5000", info.nodeDesc);
        assertEquals("FW 02.10.0005", info.nodeFirmwareVer);
        assertEquals("00:20:85:FD:1A:2B", info.nodeMacAddress);
        assertEquals("00:20:85:FD:1A:2B", info.nodePlatformId);
        assertEquals("Eaton Model 5000 UPS", info.deviceModel);
        assertEquals("UPS", info.deviceType);
    }

    @Test
    void getNodeSysInfoDeviceModelOfOtherMakers() throws Exception {
        // Each edit gets its own agent and port: the first changes the served model text, the
        // second the maker text, and each gives a different deviceModel form.
        NodeSysInfo ibm = (NodeSysInfo) answer(ups("= Model 5000", "= IBM 5000")::getNodeSysInfo);
        assertEquals("IBM 5000", ibm.deviceModel);
        NodeSysInfo other = (NodeSysInfo) answer(ups("Eaton Corporation", "Other Corp")::getNodeSysInfo);
        assertEquals("EATON Model 5000 UPS", other.deviceModel);
    }

    @Test
    void silentUpsGivesCommunicationFailure() throws Exception {
        // Nothing listens here, so the GET times out after the 3-second, no-retry target set in
        // SnmpBaseImpl, well inside answer's 10 seconds.
        EatonUpsNodeMgmt node = new EatonUpsNodeMgmt("127.0.0.1", freePort(), "public");
        assertInstanceOf(PluginCommunicationException.class, answer(node::getNodeSysInfo));
    }

    @Test
    void refusedRequestGivesOperationFailure() throws Exception {
        // An agent answering tooBig, which has error index 0 and no variables, to every request.
        int port = freePort();
        Snmp agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
        agents.add(agent);
        agent.addCommandResponder(new CommandResponder() {
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                PDU pdu = event.getPDU();
                // The request PDU is sent back as the answer, so its bindings are cleared and its
                // type becomes RESPONSE for the requester to take it as the reply.
                pdu.getVariableBindings().clear();
                pdu.setType(PDU.RESPONSE);
                pdu.setErrorStatus(PDU.tooBig);
                try {
                    event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                            event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), pdu,
                            event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
                } catch (Exception e) {
                    // processPdu declares no checked exceptions, so a send failure is rethrown
                    // unchecked; the node then gets no answer and the assertions fail.
                    throw new IllegalStateException(e);
                }
            }
        });
        agent.listen();
        EatonUpsNodeMgmt node = new EatonUpsNodeMgmt("127.0.0.1", port, "public");
        // A non-zero error status, unlike a timeout, must give PluginOperationFailedException from
        // both jobs.
        assertInstanceOf(PluginOperationFailedException.class, answer(node::getInstantaneousData));
        assertInstanceOf(PluginOperationFailedException.class, answer(node::getNodeSysInfo));
    }

    @Test
    void getInstantaneousDataReadsScalarsAndLines() throws Exception {
        UpsInstantaneousData data = (UpsInstantaneousData) answer(ups()::getInstantaneousData);
        assertEquals(97, data.upsEstimatedChargeRemaining);
        assertEquals(0, data.upsSecondsOnBattery);
        assertEquals(42, data.upsEstimatedMinutesRemaining);
        assertEquals(UpsInstantaneousData.OutputSource.NORMAL, data.upsOutputSource);
        assertEquals(499, data.upsOutputFrequency);
        assertEquals(501, data.upsBypassFrequency);
        assertEquals("[[1, 501, 229, 11, 2001], [2, 502, 230, 12, 2002], [3, 503, 231, 13, 2003]]",
                Arrays.deepToString(data.inputEntries.toArray()));
        assertEquals("[[1, 230, 21, 4500, 62]]", Arrays.deepToString(data.outputEntries.toArray()));
        assertEquals("[[1, 232, 0, 0]]", Arrays.deepToString(data.bypassEntries.toArray()));
    }

    @Test
    void getInstantaneousDataMissingAndUnknownValues() throws Exception {
        UpsInstantaneousData data = (UpsInstantaneousData) answer(
                ups("1.3.6.1.2.1.33.1.4.2.0 = 499\n", "", "1.3.6.1.2.1.33.1.3.3.1.3.2 = 230\n", "")::getInstantaneousData);
        assertEquals(-1, data.upsOutputFrequency);
        assertEquals(501, data.upsBypassFrequency);
        assertEquals("[[1, 501, 229, 11, 2001], [2, 502, -1, 12, 2002], [3, 503, 231, 13, 2003]]",
                Arrays.deepToString(data.inputEntries.toArray()));

        // Value 9 lies outside OutputSource's 1 to 7, so the job must answer
        // PluginOperationFailedException instead of data.
        Object unknownSource = answer(ups("1.3.6.1.2.1.33.1.4.1.0 = 3", "1.3.6.1.2.1.33.1.4.1.0 = 9")::getInstantaneousData);
        assertInstanceOf(PluginOperationFailedException.class, unknownSource);
    }
}
