package com.lanririo.guimi.event;

/**
 * Asks an open page to close itself. DiDiMatchActivity posts it (checkDiDiOrderNoAndCloseDiDiMatchPage)
 * and handles it while resumed. It carries no data.
 */
public class CloseActivityEvent {
}
