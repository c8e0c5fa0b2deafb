package com.example.agent_client

/**
 * FloatingButtonService only constructs it; the agent is reached through AgentBrain.
 */
class ApiService
