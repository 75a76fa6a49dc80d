/*
 * Completion listener that clears the update service's static running flag, then stops that
 * service instance.
 */
package com.pelnetia.catchew.widget;

import com.pelnetia.catchew.listener.CompletionListener;

class ServiceStopCallback implements CompletionListener {
    final WidgetAsahiUpdateService service;

    ServiceStopCallback(WidgetAsahiUpdateService service) {
        this.service = service;
    }

    @Override
    public void onComplete() {
        WidgetAsahiUpdateService.running = false;
        service.stopSelf();
    }
}
