package jeus.nodemanager;

import java.util.Arrays;

/**
 * Stand-in for the node manager, a server that commands other machines and is not rebuilt here.
 */
public class JeusNodeManager {

    public static void main(String[] args) {
        System.out.println("Stand-in JeusNodeManager started with arguments " + Arrays.toString(args));
    }
}
