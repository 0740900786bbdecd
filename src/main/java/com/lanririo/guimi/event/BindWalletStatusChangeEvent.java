package com.lanririo.guimi.event;

/**
 * Posted when the wallet address was bound or unbound on the server.
 */
public class BindWalletStatusChangeEvent {
}
